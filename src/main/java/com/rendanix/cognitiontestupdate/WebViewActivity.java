/*
 * Shows a URL and a title passed in the intent in a WebView, with a progress bar and a close
 * button. onCreate has to call initView before initData and urlLoad, because those use the views
 * it looks up, and urlLoad also needs the loadUrl set by initData. Web links load in place, other
 * schemes are handed to another app, and the progress bar hides once loading reaches 100.
 */
package com.rendanix.cognitiontestupdate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class WebViewActivity extends Activity implements View.OnClickListener {

    private WebView webView;
    private ProgressBar pb;
    private String loadUrl;
    private TextView tvTitle;
    private ImageView imgGoBack;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initView();
        initData();
        urlLoad();
    }

    private void urlLoad() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The hit-test result describes the last tapped element. An empty extra or an
                // unknown type means the navigation did not come from a tap, so it is logged as a
                // redirect.
                WebView.HitTestResult hitTestResult = view.getHitTestResult();
                if (TextUtils.isEmpty(hitTestResult.getExtra())
                        || hitTestResult.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
                    //无附加信息或类型未知时视为重定向，输出日志
                    Log.e("重定向", "重定向: " + hitTestResult.getType() + " && EXTRA（）" + hitTestResult.getExtra() + "------");
                    Log.e("重定向", "GetURL: " + view.getUrl() + "\ngetOriginalUrl()" + view.getOriginalUrl());
                    Log.d("重定向", "URL: " + url);
                }
                // Schemes other than http and https, such as tel: or mailto:, go to an ACTION_VIEW
                // intent. If no app can take it, the exception is only logged. Returning true
                // stops the WebView from trying to load the link itself.
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    //使用第三方应用打开链接
                    try {
                        final Intent intent =
                                new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        WebViewActivity.this.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                //网页链接，直接使用WebView加载
                view.loadUrl(url);
                // Returning true after loading in place keeps http and https links in this
                // WebView.
                return true;
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hidden at 100, and shown again with the new value at any lower progress, so each
                // new page brings the bar back.
                if (newProgress == 100) {
                    //加载完毕进度条消失
                    pb.setVisibility(View.GONE);
                } else {
                    //更新进度
                    pb.setVisibility(View.VISIBLE);
                    pb.setProgress(newProgress);
                }
            }
        });
        webView.loadUrl(loadUrl);
    }

    private void initView() {
        tvTitle = (TextView)findViewById(R.id.tv_webview_title);
        webView = (WebView) findViewById(R.id.webView);
        pb = (ProgressBar) findViewById(R.id.pbWebview);
        imgGoBack = (ImageView) findViewById(R.id.img_go_back);
        imgGoBack.setOnClickListener(this);
    }

    private void initData() {
        // Both extras are read here. loadUrl is used later by urlLoad, which runs after this
        // method.
        String webviewTitle = getIntent().getStringExtra("webviewTitle");
        loadUrl = getIntent().getStringExtra("load_url");
        tvTitle.setText(webviewTitle);
    }

    @Override
    public void onClick(View view) {
        // Only the back image is registered with this listener, and it simply closes the activity.
        if (view == imgGoBack) {
            finish();
        }
    }
}
