/*
 * Password change form. A submit tap sends the new password and its confirmation to the
 * editPassword service on a worker thread. parse reads the JSON reply and posts COMPLETED or ERROR
 * to a UI-thread Handler; error_msg carries the text to show. On success the handler opens
 * ModifyPsdSuccessActivity; on failure it toasts. The back link and the Back key both just close
 * this screen.
 */
package com.rendanix.cognitiontestupdate;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rendanix.cognition.businessInterface.ResultCallback;
import com.rendanix.cognition.https.BaseResult;
import com.rendanix.cognition.https.HttpGetConstast;
import com.rendanix.cognition.https.net.phalapi.sdk.PhalApiClient;
import com.rendanix.cognition.https.net.phalapi.sdk.PhalApiClientParser;
import com.rendanix.cognition.https.net.phalapi.sdk.PhalApiClientResponse;
import com.rendanix.cognition.utils.CommhelperUtil;
import com.rendanix.cognition.utils.ConnectNetErrorShow;
import com.rendanix.cognition.utils.LogUtils;
import com.rendanix.cognition.utils.ToastTool;
import com.rendanix.cognition.widget.LoadingView;

import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ModifyPsdActivity extends BaseActivity implements View.OnClickListener, ResultCallback,PhalApiClientParser {
    private Button btnSubmit;
    private TextView backLogin;
    private EditText editPsd,editUserName,editPsdConfirm;
    private LoadingView loadingView;
    private PhalApiClient client;

    private int COMPLETED = 0;
    private int ERROR = 1;
    /**
     * Set by parse before every ERROR post and read by the handler; while it is null the handler
     * stops the spinner but shows no toast.
     */
    private String error_msg = null;//错误信息
    /**
     * Created on the main thread during construction, so messages posted from the request thread
     * are handled on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == COMPLETED){
                loadingView.stop();
                ToastTool.showToastShort(ModifyPsdActivity.this,"修改成功！");
                // The success screen opens on top of this one, which is not finished and stays in
                // the stack below it.
                Intent intent = new Intent(ModifyPsdActivity.this, ModifyPsdSuccessActivity.class);
                startActivity(intent);
            }
            if(msg.what == ERROR){
                loadingView.stop();
                if(error_msg != null){
                    ToastTool.showToastShort(ModifyPsdActivity.this,error_msg);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_psd);
        loadingView = new LoadingView(this);
        initView();
        addListener();
        if (!CommhelperUtil.isNetworkAvailable(this)) {
            ToastTool.showToast(this, R.string.error_nonet_again, Toast.LENGTH_LONG);
            return;
        }
    }

    private void addListener() {
        btnSubmit.setOnClickListener(this);
    }

    private void initView() {
        btnSubmit = (Button) findViewById(R.id.btn_modify_psd_submit);
        editPsd = (EditText) findViewById(R.id.et_psd);
        editUserName = (EditText) findViewById(R.id.et_user_name);
        editPsdConfirm = (EditText) findViewById(R.id.et_confirm_psd);
        backLogin = (TextView)findViewById(R.id.tv_back_login);
        backLogin.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_modify_psd_submit:
                editPsd();
                break;
            case R.id.tv_back_login:
                finish();
                break;
        }
    }
    /**
     * Only the new password and its confirmation are sent, each form-encoded. No local check
     * compares the two values.
     */
    private void editPsd(){
        loadingView.setTipMsg("修改中...");
        loadingView.start();
        // A new client per tap replaces the field that the worker thread reads when it starts.
        client = PhalApiClient.create();
        client.withParser(ModifyPsdActivity.this);
        client.withService("api.php/Users/editPassword");
        client.withHost(HttpGetConstast.BASE_URL + "/");
        client.withParams("password",URLEncoder.encode(editPsd.getText().toString()));
        client.withParams("repassword",URLEncoder.encode(editPsdConfirm.getText().toString()));
        // Network I/O cannot run on the main thread, so request() runs here and results return
        // through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                client.request();
            }
        }).start();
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
        ConnectNetErrorShow.showErrorMsg(ModifyPsdActivity.this,result);
    }

    @Override
    public PhalApiClientResponse parse(String text) {
        LogUtils.d("apptag",text);
        // A null body counts as an I/O failure: the timeout text is queued for the handler and the
        // result carries 408.
        if (text == null) {// IO错误,统一返回408错误码;
            error_msg = getString(R.string.error_time_out);
            handler.sendEmptyMessage(ERROR);
            return new PhalApiClientResponse(HttpURLConnection.HTTP_CLIENT_TIMEOUT, "", "Request Timeout");
        }
        try {
            JSONObject json = new JSONObject(text);
            // Code 0 alone counts as success; any other code shows the server's msg.
            if (json.getInt("code") == 0) {
                Message msg = new Message();
                msg.what = COMPLETED;
                handler.sendMessage(msg);
            } else {
                error_msg = json.getString("msg");
                Message msg = new Message();
                msg.what = ERROR;
                handler.sendMessage(msg);
            }
            // Returns code, data and msg. If data or msg is missing, this throws and control moves
            // to the catch.
            return new PhalApiClientResponse(
                    json.getInt("code"),
                    json.getString("data"),
                    json.getString("msg"));
        } catch (Exception e) {
            // Malformed JSON or a missing key shows the JSON error text and returns 500 with the
            // exception message appended.
            error_msg = getString(R.string.error_json);
            handler.sendEmptyMessage(ERROR);
            return new PhalApiClientResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, "", "Internal Server Error Or " + e.getMessage());
        }
    }

    public void onBackPressed() {
        // Back only closes this screen, unlike the login and home screens, which exit the app.
        finish();
    }
}
