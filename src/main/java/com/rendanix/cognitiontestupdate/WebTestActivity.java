/*
 * Opens a web-based test page in a WebView for the current user. The URL is built from the type
 * passed in the intent and the app's uid. Links stay inside the WebView, the back key walks its
 * history before leaving, and the activity closes itself when the page navigates to a sentinel
 * back URL.
 */
package com.rendanix.cognitiontestupdate;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rendanix.cognition.app.App;
import com.rendanix.cognition.https.HttpGetConstast;
import com.rendanix.cognition.utils.LogUtils;

public class WebTestActivity extends Activity {
    private WebView webView;

    private String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_test);

        webView = (WebView) findViewById(R.id.webView1);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);

        type = getIntent().getStringExtra("type");

        String url;
        // Type "5" is requested with type 10, and every other type passes through as given. For
        // example, "3" gives index.php?type=3&uid= followed by the uid.
        if (type.equals("5")) {
            url = HttpGetConstast.BASE_URL + "/index.php?type=10&uid=" + App.getInstance().uid;
        } else {
            url = HttpGetConstast.BASE_URL + "/index.php?type=" + type + "&uid=" + App.getInstance().uid;
        }

        LogUtils.d("zhangh", url);

        webView.loadUrl(url);

        // 使加载的网页在当前页面显示
        webView.setWebViewClient(new WebViewClient() {
            // startTime is set in onPageStarted and endTime in onPageFinished, so spendTime holds
            // the load time in milliseconds of the most recent page.
            private long startTime;
            private long endTime;
            private long spendTime;

            // shouldOverrideUrlLoading表示当URl加载前先在这里
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.d("zhangh", "shouldOverrideUrlLoading = " + url);

                // Loading in the same view and returning true keeps navigation inside this WebView
                // instead of handing it to an external browser.
                view.loadUrl(url);
                return true;

            }

            // onPageFinished表示当URl加载完毕后
            @Override
            public void onPageFinished(WebView view, String url) {
                endTime = System.currentTimeMillis();
                spendTime = endTime - startTime;
            }

            // onPageStarted表示当有URl加载时，会在这里
            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                startTime = System.currentTimeMillis();
                LogUtils.d("zhangh", "onPageStarted = " + url);

                // 监听来自web端的完成信号，以便关闭此页面
                if (url.equals("http://back/")) {
                    // Checked when a page starts loading, so any navigation to the sentinel,
                    // whether a link or a script redirect, closes the activity.
                    finish();
                }
            }

            // onReceivedError表示网页加载出错时，会在这里
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
            }


        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history, and only leaves the activity when there is nothing
        // left to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();//通过goBack()方法返回网页
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
