/*
 * Confirmation shown after a password change. It displays App.username, which LoginActivity stored
 * when the last login succeeded. Its button returns to MainActivity with CLEAR_TOP and finishes
 * this screen. No request starts here, so the callback methods only stop the loading view or
 * report errors.
 */
package com.rendanix.cognitiontestupdate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.rendanix.cognition.app.App;
import com.rendanix.cognition.businessInterface.ResultCallback;
import com.rendanix.cognition.https.BaseResult;
import com.rendanix.cognition.utils.CommhelperUtil;
import com.rendanix.cognition.utils.ConnectNetErrorShow;
import com.rendanix.cognition.utils.ToastTool;
import com.rendanix.cognition.widget.LoadingView;

public class ModifyPsdSuccessActivity extends BaseActivity implements View.OnClickListener, ResultCallback {
    private Button btnGoMain;
    private TextView tv_modify_tips;
    private TextView tv_user_name;

    private LoadingView loadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_psd_success);
        loadingView = new LoadingView(this);
        initView();
        addListener();
        if (!CommhelperUtil.isNetworkAvailable(this)) {
            ToastTool.showToast(this, R.string.error_nonet_again, Toast.LENGTH_LONG);
            return;
        }
    }

    private void addListener() {
        btnGoMain.setOnClickListener(this);
    }

    private void initView() {
        btnGoMain = (Button) findViewById(R.id.btn_go_main);
        tv_modify_tips = (TextView)findViewById(R.id.tv_modify_tips);
        tv_user_name = (TextView)findViewById(R.id.tv_user_name);
        // App.username is set by LoginActivity's handler on login success, so it holds the name
        // typed at the last login, not anything entered on the change form.
        tv_user_name.setText(App.username);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_go_main:
                goMain();
                break;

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
    public void onSuccess(final BaseResult result) {
       loadingView.stop();
    }

    @Override
    public void onError(BaseResult result) {
        loadingView.stop();
        ConnectNetErrorShow.showErrorMsg(ModifyPsdSuccessActivity.this,result);
    }



    private void goMain() {
        Intent intent = new Intent(ModifyPsdSuccessActivity.this, MainActivity.class);
        // If a MainActivity is already in the task, CLEAR_TOP removes every activity above it,
        // including the password change screen left below this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void onBackPressed() {
        // Back returns to the password change screen, which was not finished.
        finish();
    }
}
