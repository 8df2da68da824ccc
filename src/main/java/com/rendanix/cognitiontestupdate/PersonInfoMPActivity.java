/*
 * Sends a new password and its confirmation to the server's editPassword service. A click on the
 * submit button runs editPsd, which shows the loading view, builds a fresh client with this
 * activity as parser and starts the request on a new thread. parse turns the raw reply into a
 * response and posts COMPLETED or ERROR to handler. handler stops the loading view and then either
 * opens ModifyPsdSuccessActivity or toasts error_msg. error_msg is the only state that parse and
 * handler share, and it is written before each ERROR message is sent.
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

import org.json.JSONObject;

import java.net.HttpURLConnection;

public class PersonInfoMPActivity extends BaseActivity implements OnClickListener, ResultCallback, PhalApiClientParser {
    private Button btnSubmit;
    private EditText editPsd;
    private EditText editPsdConfirm;
    private LoadingView loadingView;


    /**
     * Message codes shared by parse and handler. handler compares msg.what against them, so the
     * two values must stay distinct.
     */
    private int COMPLETED = 0;
    private int ERROR = 1;
    /**
     * Text for the ERROR toast. parse fills it before posting ERROR, and handler skips the toast
     * while it is still null.
     */
    private String error_msg = null;
    private PhalApiClient client;

    private void editPsd() {
        loadingView.setTipMsg("修改中...");
        loadingView.start();
        // A new client is created on every submit, so each attempt gets its own service, host and
        // parameters. The field is replaced here and then read by the worker thread below.
        this.client = PhalApiClient.create();
        client.withParser(this);
        client.withService("api.php/Users/editPassword");
        client.withHost(HttpGetConstast.BASE_URL + "/");

        // Both entries are sent exactly as typed, with no local check that they match. A mismatch
        // can only show up through the reply's code and msg.
        client.withParams("password", editPsd.getText().toString());
        client.withParams("repassword", editPsdConfirm.getText().toString());
        // The request runs off the main thread because Android does not allow blocking network I/O
        // on the UI thread. Results come back only through parse and handler.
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

            // Only code 0 counts as success. For example, a reply with code 1 posts ERROR, and
            // that reply's msg becomes the toast text.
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
            return new PhalApiClientResponse(json.getInt("code"), json.getString("data"), json.getString("msg"));
        } catch (Exception e) {
            error_msg = getString(R.string.error_json);
            handler.sendEmptyMessage(ERROR);
            return new PhalApiClientResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, "", "Internal Server Error Or " + e.getMessage());
        }
    }

    /**
     * The Handler is created while the activity is constructed on the main thread, so
     * handleMessage runs there. It can therefore touch views even when parse is called from the
     * worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == COMPLETED) {
                loadingView.stop();
                ToastTool.showToastShort(PersonInfoMPActivity.this, "修改成功！");
                // Success opens ModifyPsdSuccessActivity but does not call finish, so this screen
                // stays in the back stack.
                Intent itmp = new Intent(PersonInfoMPActivity.this, ModifyPsdSuccessActivity.class);
                startActivity(itmp);
            }
            if (msg.what == ERROR) {
                loadingView.stop();
                if (error_msg != null) {
                    ToastTool.showToastShort(PersonInfoMPActivity.this, error_msg);
                }
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_person_info_mp);
        loadingView = new LoadingView(this);
        initView();
        initTitle();
        addListener();
        // Without a network only a long toast is shown. The views are already set up and the
        // submit button stays active.
        if (CommhelperUtil.isNetworkAvailable(this) == false) {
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
        editPsdConfirm = (EditText) findViewById(R.id.et_confirm_psd);
    }

    private void initTitle() {
        backNull();
        setLeftImageListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setTitleNameByString(getString(R.string.string_title_personinfoeMP));
        setRightButtonVisible(View.GONE);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The submit button is the only view that addListener registers with this listener.
            case R.id.btn_modify_psd_submit:
                editPsd();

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
    public void onSuccess(BaseResult resultData) {
        loadingView.stop();
    }

    @Override
    public void onError(BaseResult resultData) {
        // Failure path of ResultCallback: stops the loading view and hands the result to
        // ConnectNetErrorShow for display.
        loadingView.stop();
        ConnectNetErrorShow.showErrorMsg(PersonInfoMPActivity.this, resultData);
    }

    // 监听手机回退按钮
    @Override
    public void onBackPressed() {
        finish();
    }

}
