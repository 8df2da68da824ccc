/*
 * Checks a user's identity for a password reset by sending the typed user name, nickname and email
 * to the server; a match leads on to ModifyPsdActivity. userVerify starts the loading view and
 * runs client.request on a new thread. The client hands the reply to parse, which posts COMPLETED
 * or ERROR to handler on the main thread. On COMPLETED the handler shows a toast, opens
 * ModifyPsdActivity and finishes this screen, so going back from there skips this form; on ERROR
 * it shows error_msg.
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

public class ForgetPsdActivity extends BaseActivity implements OnClickListener, ResultCallback, PhalApiClientParser {
	private Button btnSubmit;
	private EditText editName, editUserName, editMail;
	private TextView backLogin;
	private int COMPLETED = 0;
	private int ERROR = 1;
	private String error_msg = null;
	private PhalApiClient client;
	private LoadingView loadingView;
	/**
	 * Runs on the main thread, where the activity is built, so it can start activities and show
	 * toasts.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == COMPLETED) {
				loadingView.stop();
				ToastTool.showToastShort(ForgetPsdActivity.this, "验证通过！");
				Intent intent = new Intent(ForgetPsdActivity.this, ModifyPsdActivity.class);
				startActivity(intent);
				finish();
			}
			if (msg.what == ERROR) {
				loadingView.stop();
				if (error_msg != null)
					ToastTool.showToastShort(ForgetPsdActivity.this, error_msg);
			}
		}
	};

	private void userVerify() {
		loadingView.setTipMsg("修改中...");
		loadingView.start();
		client = PhalApiClient.create();
		client.withParser(this);
		client.withService("api.php/Users/checkUserData");
		client.withHost(HttpGetConstast.BASE_URL + "/");
		// Each field is URL-encoded with the platform default charset before it is set as a
		// parameter.
		client.withParams("username", URLEncoder.encode(editUserName.getText().toString()));
		client.withParams("nickname", URLEncoder.encode(editName.getText().toString()));
		client.withParams("email", URLEncoder.encode(editMail.getText().toString()));
		new Thread() {
			@Override
			public void run() {
				client.request();
			}
		}.start();
	}

	/**
	 * Called on the request thread. Success leaves error_msg untouched, since the handler reads it
	 * only on ERROR. A null body returns 408 and any parse or missing-key exception returns 500;
	 * both post ERROR with a fixed message.
	 */
	@Override
	public PhalApiClientResponse parse(String text) {
		LogUtils.d("app_debug", text);
		if (text == null) {
			error_msg = getString(R.string.error_time_out);
			handler.sendEmptyMessage(ERROR);
			return new PhalApiClientResponse(HttpURLConnection.HTTP_CLIENT_TIMEOUT, "", "Request Timeout");
		}
		try {
			JSONObject json = new JSONObject(text);
			// Code 0 means the details matched; the handler then moves on to ModifyPsdActivity.
			if (json.getInt("code") == 0) {
				Message msg = new Message();
				msg.what = COMPLETED;
				handler.sendMessage(msg);
			} else {
				// The server's reason for refusing the check, shown by the handler.
				error_msg = json.getString("msg");
				Message msg = new Message();
				msg.what = ERROR;
				handler.sendMessage(msg);
			}
			// getString("data") throws when the reply has no "data", returning 500 after the
			// handler message was sent, so the screen still moves on and ERROR follows.
			return new PhalApiClientResponse(json.getInt("code"),
					json.getString("data"), json.getString("msg"));
		} catch (Exception e) {
			error_msg = getString(R.string.error_json);
			handler.sendEmptyMessage(ERROR);
			return new PhalApiClientResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, "", "Internal Server Error Or "
					+ e.getMessage());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_psd);
		loadingView = new LoadingView(this);
		initView();
		addListener();
		// Without a network only a toast is shown; both click listeners are already set, so a
		// check can still be started.
		if (!CommhelperUtil.isNetworkAvailable(this)) {
			ToastTool.showToast(this, R.string.error_nonet_again, Toast.LENGTH_LONG);
			return;
		}
	}

	private void addListener() {
		btnSubmit.setOnClickListener(this);
	}

	private void initView() {
		btnSubmit = (Button) findViewById(R.id.btn_forget_psd_submit);
		editName = (EditText) findViewById(R.id.et_name);
		editUserName = (EditText) findViewById(R.id.et_user_name);
		editMail = (EditText) findViewById(R.id.et_mail);
		backLogin = (TextView) findViewById(R.id.tv_back_login);
		// The back-to-login link is wired here, while addListener wires only the submit button;
		// both clicks route to onClick.
		backLogin.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_forget_psd_submit:
				userVerify();
				break;
			case R.id.tv_back_login:
				// Closes this screen, then falls through to default, which only breaks.
				finish();
			default:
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
	public void onSuccess(BaseResult result) {
		// Stops the loading view when a ResultCallback request succeeds.
		loadingView.stop();
	}

	@Override
	public void onError(BaseResult result) {
		// Stops the loading view and lets ConnectNetErrorShow report the failed result.
		loadingView.stop();
		ConnectNetErrorShow.showErrorMsg(this, result);
	}

	@Override
	public void onBackPressed() {
		// Back closes the screen with finish.
		finish();
	}
}
