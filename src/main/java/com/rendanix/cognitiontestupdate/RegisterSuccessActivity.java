/*
 * Confirmation screen shown after registration, with one button that leads to MainActivity.
 * onCreate inflates the layout, looks up the button and text views, and wires the button to
 * onClick. The ResultCallback methods only stop the loading view and, on failure, show the error
 * through ConnectNetErrorShow.
 */
package com.rendanix.cognitiontestupdate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.rendanix.cognition.businessInterface.ResultCallback;
import com.rendanix.cognition.https.BaseResult;
import com.rendanix.cognition.utils.CommhelperUtil;
import com.rendanix.cognition.utils.ConnectNetErrorShow;
import com.rendanix.cognition.utils.ToastTool;
import com.rendanix.cognition.widget.LoadingView;

/**
 * 注册成功界面
 */
public class RegisterSuccessActivity extends BaseActivity implements OnClickListener, ResultCallback {

    private Button btnGoMain;
    private LoadingView loadingView;
    private TextView tv_register_tips, tv_user_name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register_success);
        loadingView = new LoadingView(this);

        initView();

        addListener();
        // Without a network only a long toast appears. The button is already wired and still
        // works.
        if (CommhelperUtil.isNetworkAvailable(this) == false) {
            ToastTool.showToast(this, R.string.error_nonet_again, Toast.LENGTH_LONG);
            return;
        }
    }

    private void addListener() {
        btnGoMain.setOnClickListener(this);
    }

    private void initView() {
        btnGoMain = (Button) findViewById(R.id.btn_go_main);
        tv_register_tips = (TextView) findViewById(R.id.tv_register_tips);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_go_main) {
            goMain();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onSuccess(BaseResult resultData) {
        loadingView.stop();
    }

    @Override
    public void onError(BaseResult resultData) {
        loadingView.stop();
        ConnectNetErrorShow.showErrorMsg(RegisterSuccessActivity.this, resultData);

    }

    private void goMain() {
        // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing MainActivity. finish
        // removes this screen as well, so pressing back from MainActivity does not return here.
        Intent itmp = new Intent(RegisterSuccessActivity.this, MainActivity.class);
        itmp.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(itmp);
        finish();
    }

    // 监听手机回退按钮
    @Override
    public void onBackPressed() {
        // Back closes this screen without opening MainActivity.
        finish();
    }
}
