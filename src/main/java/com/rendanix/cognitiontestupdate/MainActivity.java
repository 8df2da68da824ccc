/*
 * Home screen shown after login. It shows the nickname and avatar that the login response stored
 * in App, and redraws them each time the screen resumes. Each tile opens a screen: the test tiles
 * all open WebTestActivity and differ only by a type string extra, while the others open profile,
 * consultation, explanation and policy pages. No request starts here, so the ResultCallback
 * methods only stop the loading view and report errors. Back leaves the app instead of returning
 * to login.
 */
package com.rendanix.cognitiontestupdate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rendanix.cognition.app.App;
import com.rendanix.cognition.businessInterface.ResultCallback;
import com.rendanix.cognition.https.BaseResult;
import com.rendanix.cognition.https.Constant;
import com.rendanix.cognition.utils.CommhelperUtil;
import com.rendanix.cognition.utils.ConnectNetErrorShow;
import com.rendanix.cognition.utils.ToastTool;
import com.rendanix.cognition.widget.LoadingView;
import com.rendanix.cognition.widget.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class MainActivity extends BaseActivity implements View.OnClickListener, ResultCallback {
    private RoundImageView ivHead;
    private TextView tvHead;
    private TextView tvServiceAgreement,tvPrivacyPolicy;
    private LoadingView loadingView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        loadingView = new LoadingView(MainActivity.this);
        initView();
        addListener();
        // With no network the user only sees a toast; the screen is already built and stays
        // usable.
        if (!CommhelperUtil.isNetworkAvailable(this)) {
            ToastTool.showToast(this, R.string.error_nonet_again, Toast.LENGTH_LONG);
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen so the header follows the current App fields. On
        // first launch it runs twice, once from initView and once here.
        refreshHeadIcon();
    }

    private void addListener() {
        ivHead.setOnClickListener(this);
        findViewById(R.id.ll_fxpg).setOnClickListener(this);
        findViewById(R.id.ll_zscs).setOnClickListener(this);
        findViewById(R.id.ll_sfcs).setOnClickListener(this);
        findViewById(R.id.ll_sjzz).setOnClickListener(this);
        findViewById(R.id.ll_bqcs).setOnClickListener(this);
        findViewById(R.id.ll_xdfx).setOnClickListener(this);
        findViewById(R.id.ll_yshz).setOnClickListener(this);
        findViewById(R.id.ll_lbcs).setOnClickListener(this);
        findViewById(R.id.iv_line_ex).setOnClickListener(this);
        tvServiceAgreement.setOnClickListener(this);
        tvPrivacyPolicy.setOnClickListener(this);
    }

    private void initView() {
        ivHead = (RoundImageView) findViewById(R.id.iv_head);
        tvHead = (TextView)findViewById(R.id.tv_head);
        tvServiceAgreement = (TextView)findViewById(R.id.tv_service_agreement);
        tvPrivacyPolicy = (TextView)findViewById(R.id.tv_privacy_policy);
        refreshHeadIcon();
    }

    private void refreshHeadIcon() {
        // Shows the nickname that LoginActivity.parse copied from the login response.
        tvHead.setText(App.nickname);
        // An empty head_image means there is no avatar URL, so no load starts and the image view
        // keeps what it already shows.
        if(!App.head_image.equals("")){
            // The load is asynchronous: the bitmap is applied in this callback once it is ready,
            // and a failed load leaves the view unchanged.
            ImageLoader.getInstance().loadImage(App.head_image, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    ivHead.setImageBitmap(loadedImage);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Intent intent0;
        switch (v.getId()) {
            case R.id.iv_head:
                startActivity(new Intent(MainActivity.this, PersonInfoActivity.class));
                break;
            case R.id.ll_fxpg:
                // Opens the profile edit screen with the show extra set to false.
                intent0 = new Intent(MainActivity.this, PersonInfoEditActivity.class);
                intent0.putExtra("show", false);
                startActivity(intent0);
                break;
            case R.id.ll_zscs:
                // The test tiles differ only by this string: zscs 0, sfcs 1, sjzz 2, bqcs 3, xdfx
                // 4, lbcs 5.
                intent0 = new Intent(MainActivity.this, WebTestActivity.class);
                intent0.putExtra("type", "0");
                startActivity(intent0);
                break;
            case R.id.ll_sfcs:
                intent0 = new Intent(MainActivity.this, WebTestActivity.class);
                intent0.putExtra("type", "1");
                startActivity(intent0);
                break;
            case R.id.ll_sjzz:
                intent0 = new Intent(MainActivity.this, WebTestActivity.class);
                intent0.putExtra("type", "2");
                startActivity(intent0);
                break;
            case R.id.ll_bqcs:
                intent0 = new Intent(MainActivity.this, WebTestActivity.class);
                intent0.putExtra("type", "3");
                startActivity(intent0);
                break;
            case R.id.ll_lbcs:
                intent0 = new Intent(MainActivity.this, WebTestActivity.class);
                // lbcs sends "5" and xdfx below sends "4", so the case order does not follow the
                // type numbers.
                intent0.putExtra("type", "5");
                startActivity(intent0);
                break;
            case R.id.ll_xdfx:
                intent0 = new Intent(MainActivity.this, WebTestActivity.class);
                intent0.putExtra("type", "4");
                startActivity(intent0);
                break;
            case R.id.ll_yshz:
                startActivity(new Intent(MainActivity.this, ConsultationActivity.class));
                break;
            case R.id.iv_line_ex:
                startActivity(new Intent(MainActivity.this, ExplanationActivity.class));
                break;
            case R.id.tv_service_agreement:
                Intent intent1 = new Intent(this, WebViewActivity.class);
                intent1.putExtra("webviewTitle", getString(R.string.string_service_agreement));
                intent1.putExtra("load_url", Constant.SERVICE_AGREEMENT_URL);
                startActivity(intent1);
                break;
            case R.id.tv_privacy_policy:
                Intent intent2 = new Intent(this, WebViewActivity.class);
                intent2.putExtra("webviewTitle", getString(R.string.string_privacy_policy));
                intent2.putExtra("load_url", Constant.PRIVACY_POLICY_URL);
                startActivity(intent2);
                break;
        }
    }
    @Override
    public void onSuccess(final BaseResult result) {
        // No request starts in this class, so the callback only needs to hide the loading view.
        loadingView.stop();
    }

    @Override
    public void onError(BaseResult result) {
        loadingView.stop();
        ConnectNetErrorShow.showErrorMsg(MainActivity.this,result);
    }

    private void goMain() {
        Intent intent = new Intent(MainActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void onBackPressed() {
        // Back exits the app rather than returning to the login screen.
        App.clossApp();
    }
}
