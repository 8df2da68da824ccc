/*
 * Shows the login form, prefilled with the credentials saved after the last successful login, and
 * on Android 6.0 and later asks for runtime permissions once a network is present. A login tap,
 * allowed only while the agreement box is checked, builds a PhalApiClient request and runs it on a
 * worker thread. parse reads the JSON reply, saves the credentials and profile fields into
 * ShareManager and App, and posts COMPLETED or ERROR to a Handler on the UI thread. The handler
 * then stops the loading view and either opens MainActivity or toasts the text parse left in
 * error_msg. The other buttons open the register, forgot-password, service-agreement and
 * privacy-policy screens.
 */
package com.rendanix.cognitiontestupdate;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.rendanix.cognition.https.response.Login_Response;
import com.rendanix.cognition.utils.CommhelperUtil;
import com.rendanix.cognition.utils.ConnectNetErrorShow;
import com.rendanix.cognition.utils.LogUtils;
import com.rendanix.cognition.utils.ShareManager;
import com.rendanix.cognition.utils.ToastTool;
import com.rendanix.cognition.widget.LoadingView;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class LoginActivity extends BaseActivity implements View.OnClickListener, ResultCallback,PhalApiClientParser, EasyPermissions.PermissionCallbacks {
    private Button btnLogin;
    private TextView tvServiceAgreement,tvPrivacyPolicy;
    private CheckBox checkBox;

    private LoadingView loadingView;
    private EditText editName,editPsd;

    private PhalApiClient client;
    /**
     * Message codes for the handler: parse posts COMPLETED only when the server's code is 0, and
     * ERROR for every other outcome.
     */
    private int COMPLETED = 0;
    private int ERROR = 1;
    /**
     * parse writes this before it posts ERROR, so the handler reads the matching text. It is never
     * cleared, and the handler shows no toast while it is still null.
     */
    private String error_msg = null;//错误信息
    /**
     * Built with no Looper argument while the activity is constructed on the main thread, so
     * handleMessage runs on the UI thread whichever thread posts to it, and it may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == COMPLETED){
                loadingView.stop();
                ToastTool.showToastShort(LoginActivity.this,"登录成功！");
                // The username is read from the field when the message is handled, not when the
                // request was sent.
                App.username = editName.getText().toString();
                goMain();
            }
            if(msg.what == ERROR){
                loadingView.stop();
                if(error_msg != null){
                    ToastTool.showToastShort(LoginActivity.this,error_msg);
                }
            }
        }
    };

    //注册权限
    @AfterPermissionGranted(101)
    private void methodRequiresAllPermission() {
        // Request code 101 matches the annotation, so EasyPermissions calls this method again once
        // every listed permission is granted; hasPermissions is then true and no second request is
        // made.
        String[] perms = {   Manifest.permission.SEND_SMS,
                Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_SMS,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION };
        if (!EasyPermissions.hasPermissions(this, perms)) {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "使用本App需要使用到这些权限", 101, perms);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loadingView = new LoadingView(this);
        initView();
        addListener();
        // With no network the method returns before the permission request, but views and
        // listeners are already bound, so the form can still be used.
        if (!CommhelperUtil.isNetworkAvailable(this)) {
            ToastTool.showToast(this, R.string.error_nonet_again, Toast.LENGTH_LONG);
            return;
        }
        // Runtime permission prompts exist only from Android 6.0 (M) on, so older versions skip
        // the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            methodRequiresAllPermission();
        }
    }

    private void addListener() {
        btnLogin.setOnClickListener(this);
    }

    private void initView() {
        btnLogin = (Button) findViewById(R.id.btn_login);
        editName = (EditText) findViewById(R.id.et_name);
        editPsd = (EditText) findViewById(R.id.et_psd);
        tvServiceAgreement = (TextView)findViewById(R.id.tv_service_agreement);
        tvPrivacyPolicy = (TextView)findViewById(R.id.tv_privacy_policy);
        checkBox = (CheckBox)findViewById(R.id.checkbox);
        tvServiceAgreement.setOnClickListener(this);
        tvPrivacyPolicy.setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_forget_psd).setOnClickListener(this);
        // These keys are written by parse after a successful login; null means nothing was saved
        // yet, and the field keeps its layout text.
        if(ShareManager.getValue(LoginActivity.this,"username")!=null){
            editName.setText(ShareManager.getValue(LoginActivity.this,"username"));
        }
        if(ShareManager.getValue(LoginActivity.this,"psd")!=null){
            editPsd.setText(ShareManager.getValue(LoginActivity.this,"psd"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                loginApp();
                break;
            case R.id.tv_forget_psd:
                Intent intent = new Intent(LoginActivity.this,ForgetPsdActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_register:
                Intent intent0 = new Intent(LoginActivity.this,RegisterActivity.class);
                startActivity(intent0);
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

    /**
     * 登录
     */
    private void loginApp(){
        // Nothing is sent unless the agreement box is checked; otherwise the user only sees a
        // prompt to agree.
        if (checkBox.isChecked()){
            loadingView.setTipMsg("登录中...");
            loadingView.start();
            // Each tap makes a new client and stores it in the field, and the worker thread below
            // reads that field when it runs.
            client = PhalApiClient.create();
            client.withParser(LoginActivity.this);
            client.withService("api.php/Users/login");
            client.withHost(HttpGetConstast.BASE_URL + "/");
            // Both values are form-encoded before they are added, so for example "a b&c" is sent
            // as "a+b%26c".
            client.withParams("username",URLEncoder.encode(editName.getText().toString()));
            client.withParams("password",URLEncoder.encode(editPsd.getText().toString()));
            // Android does not allow network I/O on the main thread, so request() runs on a plain
            // worker thread and results come back through the handler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    client.request();
                }
            }).start();
        }else{
            ToastTool.showToastShort(LoginActivity.this,getString(R.string.string_please_agree_policy));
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
        // Only results tagged REQUEST_LOGIN are handled. Code 0 opens MainActivity without
        // finishing this screen; any other code shows the server's msg.
        if (result.requestType == Constant.REQUEST_LOGIN) {
            Login_Response login = (Login_Response)result.responseData;
            if (login.code == 0){
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
            }else{
                ToastTool.showToast(LoginActivity.this,login.msg,Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onError(BaseResult result) {
        // Stops the loading view before the shared error display so the spinner does not stay on
        // screen.
        loadingView.stop();
        ConnectNetErrorShow.showErrorMsg(LoginActivity.this,result);
    }

    @Override
    public PhalApiClientResponse parse(String text) {
        LogUtils.d("apptag",text);
        // A null body is treated as an I/O failure: the timeout text is queued for the handler and
        // the result carries 408.
        if (text == null) {// IO错误,统一返回408错误码;
            error_msg = getString(R.string.error_time_out);
            handler.sendEmptyMessage(ERROR);
            return new PhalApiClientResponse(HttpURLConnection.HTTP_CLIENT_TIMEOUT, "", "Request Timeout");
        }
        try {
            JSONObject json = new JSONObject(text);
            // Code 0 marks success; any other value is a rejection whose msg the handler shows.
            if (json.getInt("code") == 0) {
                JSONObject data = json.getJSONObject("data");
                // The entered credentials are saved only on success, so initView can prefill them
                // next time.
                ShareManager.setValue(LoginActivity.this,"username",editName.getText().toString());
                ShareManager.setValue(LoginActivity.this,"psd",editPsd.getText().toString());
                // The profile fields are stored in App before COMPLETED is posted, so
                // MainActivity, opened by the handler, finds them set. A missing key throws and
                // ends in the catch below.
                App.uid = data.getString("uid");
                App.head_image = data.getString("head_image");
                App.nickname = data.getString("nickname");
                Message msg = new Message();
                msg.what = COMPLETED;
                handler.sendMessage(msg);
            } else {
                error_msg = json.getString("msg");
                Message msg = new Message();
                msg.what = ERROR;
                handler.sendMessage(msg);
            }
            // Wraps code, data and msg. getString on the nested data object returns its JSON text.
            return new PhalApiClientResponse(
                    json.getInt("code"),
                    json.getString("data"),
                    json.getString("msg"));
        } catch (Exception e) {
            // Malformed JSON or a missing key ends here: the JSON error text is shown and the
            // result carries 500 with the exception message appended.
            error_msg = getString(R.string.error_json);
            handler.sendEmptyMessage(ERROR);
            return new PhalApiClientResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, "", "Internal Server Error Or " + e.getMessage());
        }
    }

    private void goMain() {
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        // CLEAR_TOP removes any activities above an existing MainActivity in the task. finish()
        // drops the login screen so Back cannot return to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void onBackPressed() {
        // Back exits the whole app through App.clossApp instead of closing only this screen.
        App.clossApp();
    }

    /**
     * No work is needed here on grant, because the annotated method re-runs and re-checks.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // EasyPermissions learns the outcome only through this forwarding, which drives the
        // callbacks above and the re-run of the annotated method.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }
}
