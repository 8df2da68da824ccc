/*
 * Registers a new account from five form fields and, on success, stores the returned user data and
 * opens MainActivity. A click on the register button first requires the user name to be an
 * 11-digit number starting with 1. register then fills a fresh client with URL-encoded parameters
 * and sends the request on a new thread. parse saves uid, head_image and nickname into App and the
 * typed name and password through ShareManager, then posts COMPLETED or ERROR to handler. handler
 * either goes to MainActivity or toasts error_msg.
 */
package com.rendanix.cognitiontestupdate;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rendanix.cognition.app.App;
import com.rendanix.cognition.businessInterface.ResultCallback;
import com.rendanix.cognition.https.BaseResult;
import com.rendanix.cognition.https.Constant;
import com.rendanix.cognition.https.HttpGetConstast;
import com.rendanix.cognition.https.net.phalapi.sdk.PhalApiClient;
import com.rendanix.cognition.https.net.phalapi.sdk.PhalApiClientParser;
import com.rendanix.cognition.https.net.phalapi.sdk.PhalApiClientResponse;
import com.rendanix.cognition.https.response.Register_Response;
import com.rendanix.cognition.utils.CommhelperUtil;
import com.rendanix.cognition.utils.ConnectNetErrorShow;
import com.rendanix.cognition.utils.LogUtils;
import com.rendanix.cognition.utils.ShareManager;
import com.rendanix.cognition.utils.ToastTool;
import com.rendanix.cognition.widget.LoadingView;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 用户注册界面管理类
 */
public class RegisterActivity extends BaseActivity implements OnClickListener, ResultCallback, PhalApiClientParser {

    private Button btnRegister;
    private EditText editName;
    private EditText editUserName;
    private EditText editMail;
    private EditText editPsd;
    private EditText editPsdConfirm;
    private LoadingView loadingView;
    private TextView backLogin;

    /**
     * Message codes that handler compares against msg.what; the two values must stay distinct.
     */
    private int COMPLETED = 0;
    private int ERROR = 1;
    private PhalApiClient client;
    /**
     * Set by parse before every ERROR message and read by handler for the toast. While it is null,
     * no toast is shown.
     */
    private String error_msg = null;

    private void register() {
        loadingView.setTipMsg("注册中...");
        loadingView.start();
        this.client = PhalApiClient.create();
        client.withParser(this);
        client.withService("api.php/Users/register");
        client.withHost(HttpGetConstast.BASE_URL + "/");
        client.withParams("username", URLEncoder.encode(editUserName.getText().toString()));
        client.withParams("password", URLEncoder.encode(editPsd.getText().toString()));
        client.withParams("repassword", URLEncoder.encode(editPsdConfirm.getText().toString()));
        client.withParams("email", URLEncoder.encode(editMail.getText().toString()));
        client.withParams("nickname", URLEncoder.encode(editName.getText().toString()));

        // Network work stays off the main thread. The reply comes back through parse and handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                client.request();
            }
        }).start();
    }

    @Override
    public PhalApiClientResponse parse(String rs) {
        LogUtils.d("appdebug", rs);
        if (rs == null) {
            error_msg = getString(R.string.error_time_out);
            handler.sendEmptyMessage(ERROR);
            return new PhalApiClientResponse(HttpURLConnection.HTTP_CLIENT_TIMEOUT, "", "Request Timeout");
        }
        JSONObject json;
        try {
            json = new JSONObject(rs);
            if (json.getInt("code") == 0) {
                // On success the data object must contain uid, head_image and nickname. If one is
                // missing, getString throws before COMPLETED is sent, and the catch reports a JSON
                // error instead.
                JSONObject data = json.getJSONObject("data");
                App.getInstance().uid = data.getString("uid");
                App.head_image = data.getString("head_image");
                App.nickname = data.getString("nickname");
                // The name and password are stored as typed, without encoding. They therefore
                // differ from the sent parameters wherever URL encoding changed a character.
                ShareManager.setValue(RegisterActivity.this, "username", editUserName.getText().toString());
                ShareManager.setValue(RegisterActivity.this, "psd", editPsd.getText().toString());
                Message msg = new Message();
                msg.what = COMPLETED;
                handler.sendMessage(msg);
            } else {
                error_msg = json.getString("msg");
                Message msg = new Message();
                msg.what = ERROR;
                handler.sendMessage(msg);
            }
            return new PhalApiClientResponse(json.getInt("code"), json.getString("data"), json.getString("msg"));
        } catch (Exception e) {
            error_msg = getString(R.string.error_json);
            handler.sendEmptyMessage(ERROR);
            return new PhalApiClientResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, "", "Internal Server Error Or " + e.getMessage());
        }
    }

    /**
     * The Handler is created during construction, so it handles messages on the main thread. On
     * COMPLETED it records the user name in App before leaving the screen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == COMPLETED) {
                loadingView.stop();
                ToastTool.showToastShort(RegisterActivity.this, "注册成功！");
                App.getInstance().username = editUserName.getText().toString();
                goMain();
            }
            if (msg.what == ERROR) {
                loadingView.stop();
                if (error_msg != null) {
                    ToastTool.showToastShort(RegisterActivity.this, error_msg);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);
        loadingView = new LoadingView(this);
        initView();

        addListener();
        if (CommhelperUtil.isNetworkAvailable(this) == false) {
            ToastTool.showToast(this, R.string.error_nonet_again, Toast.LENGTH_LONG);
            return;
        }
    }

    private void addListener() {
        btnRegister.setOnClickListener(this);
    }

    private void initView() {
        btnRegister = (Button) findViewById(R.id.btn_register);
        editName = (EditText) findViewById(R.id.et_name);
        editUserName = (EditText) findViewById(R.id.et_user_name);
        editMail = (EditText) findViewById(R.id.et_mail);
        editPsd = (EditText) findViewById(R.id.et_psd);
        editPsdConfirm = (EditText) findViewById(R.id.et_confirm_psd);
        findViewById(R.id.tv_back_login).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                //只允许手机号码注册！
                if (isPhone(editUserName.getText().toString())) {
                    register();
                } else {
                    ToastTool.showToast(RegisterActivity.this, "请输入手机号码！", 3000);
                }

                break;
            case R.id.tv_back_login:
                finish();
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

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing MainActivity in the task.
     * finish also closes this screen, so pressing back does not return to the form.
     */
    private void goMain() {
        Intent itmp = new Intent(RegisterActivity.this, MainActivity.class);
        itmp.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(itmp);
        finish();
    }

    /**
     * matches requires the whole input to fit the pattern, so the name must be exactly 11 digits
     * beginning with 1. For example, 12345678901 passes, while 1234567890 (10 digits),
     * 12345678901x and a leading + all fail. The pattern is recompiled on every call.
     */
    private boolean isPhone(String inputText) {
        Pattern p = Pattern.compile("1[0-9]{10}");
        Matcher m = p.matcher(inputText);
        if (m.matches()) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    public void onSuccess(BaseResult resultData) {
        loadingView.stop();
        if (resultData.requestType == Constant.REQUEST_REGISTER) {
            Register_Response response = (Register_Response) resultData.responseData;
            if (response.code == 0) {
                // 注册成功，跳转到注册成功页面
                startActivity(new Intent(RegisterActivity.this,
                        RegisterSuccessActivity.class));
            } else {
                ToastTool.showToast(RegisterActivity.this, response.msg,
                        Toast.LENGTH_SHORT);

            }


        }


    }

    @Override
    public void onError(BaseResult resultData) {
        // Failure path: stops the loading view and lets ConnectNetErrorShow display the result.
        loadingView.stop();
        ConnectNetErrorShow.showErrorMsg(RegisterActivity.this, resultData);

    }

    // 监听手机回退按钮
    @Override
    public void onBackPressed() {
        finish();
    }
}
