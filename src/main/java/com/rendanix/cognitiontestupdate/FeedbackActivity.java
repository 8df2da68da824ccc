/*
 * Sends the text typed into the suggestion box to the server as a complaint. A press on the submit
 * button calls submit, which starts the loading view and runs client.request on a new thread. The
 * client passes the reply to parse, which posts COMPLETED or ERROR to handler on the main thread.
 * On COMPLETED the screen shows a success toast and closes; on ERROR it shows error_msg. onSuccess
 * and onError, from ResultCallback, stop the loading view, and onError also passes the result to
 * ConnectNetErrorShow.
 */
package com.rendanix.cognitiontestupdate;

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

import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements OnClickListener, ResultCallback, PhalApiClientParser {
	private Button btnSubmit;
	private int COMPLETED = 0;
	private int ERROR = 1;
	/**
	 * Toast text for ERROR, set on the request thread before the message is posted.
	 */
	private String error_msg = null;
	private PhalApiClient client;
	private LoadingView loadingView;
	/**
	 * Bound to the main thread, where the activity is built, so it may touch views and finish the
	 * screen.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == COMPLETED) {
				loadingView.stop();
				ToastTool.showToastShort(FeedbackActivity.this, "提交成功！");
				finish();
			}
			if (msg.what == ERROR) {
				loadingView.stop();
				if (error_msg != null)
					ToastTool.showToastShort(FeedbackActivity.this, error_msg);
			}
		}
	};

	private void submit() {
		loadingView.setTipMsg("修改中...");
		loadingView.start();
		client = PhalApiClient.create();
		client.withParser(this);
		client.withService("api.php/Operation/insertComplaint");
		client.withHost(HttpGetConstast.BASE_URL + "/");
		// The content is URL-encoded with the single-argument URLEncoder.encode, which uses the
		// platform default charset.
		client.withParams("content", URLEncoder.encode(((EditText) findViewById(R.id.et_suggest)).getText().toString()));
		new Thread() {
			@Override
			public void run() {
				client.request();
			}
		}.start();
	}

	/**
	 * Called on the request thread. A null body returns 408. Invalid JSON, or a missing "code",
	 * "msg" or "data", makes the org.json getters throw and returns 500; both post ERROR with a
	 * fixed message.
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
			if (json.getInt("code") == 0) {
				Message msg = new Message();
				msg.what = COMPLETED;
				handler.sendMessage(msg);
				// Set after COMPLETED is posted; the COMPLETED branch of the handler does not read
				// it.
				error_msg = json.getString("msg");
			} else {
				error_msg = json.getString("msg");
				Message msg = new Message();
				msg.what = ERROR;
				handler.sendMessage(msg);
			}
			// getString("data") throws when the reply has no "data", returning 500 and posting ERROR
			// even though the handler message was already sent.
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
		setContentView(R.layout.activity_feedback);
		loadingView = new LoadingView(this);
		initView();
		initTitle();
		addListener();
		// Without a network only a toast is shown; the submit button is already wired, so a
		// request can still be started.
		if (!CommhelperUtil.isNetworkAvailable(this)) {
			ToastTool.showToast(this, R.string.error_nonet_again, Toast.LENGTH_LONG);
			return;
		}
	}

	private void addListener() {
		btnSubmit.setOnClickListener(this);
	}

	private void initView() {
		btnSubmit = (Button) findViewById(R.id.btn_submit);
	}

	/**
	 * 初始化头部
	 */
	private void initTitle() {
		backNull();
		setLeftImageListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTitleNameByString(getString(R.string.string_title_feedback));
		setRightButtonVisible(View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Only the submit button is routed here; other ids are ignored.
		switch (v.getId()) {
			case R.id.btn_submit:
				submit();
				break;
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
		// Stops the loading view and passes the failed result to ConnectNetErrorShow.
		loadingView.stop();
		ConnectNetErrorShow.showErrorMsg(this, result);
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
