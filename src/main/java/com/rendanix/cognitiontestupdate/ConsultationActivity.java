/*
 * Shows the signed-in user's list of test results and lets a doctor go on to a search screen after
 * a password check. onCreate fetches the result list, and the title bar's right button opens
 * MyDialog, whose confirm button calls verify. Both requests run client.request on a new thread,
 * and the client passes the reply to parse. parse fills data, sets http_msg and posts COMPLETED or
 * ERROR to handler, which acts on the main thread. reqType is shared state that tells parse and
 * handler which request a reply belongs to, so it must be set before each request starts.
 */
package com.rendanix.cognitiontestupdate;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rendanix.cognition.adapter.MyBaseAdapter;
import com.rendanix.cognition.app.App;
import com.rendanix.cognition.https.HttpGetConstast;
import com.rendanix.cognition.https.net.phalapi.sdk.PhalApiClient;
import com.rendanix.cognition.https.net.phalapi.sdk.PhalApiClientParser;
import com.rendanix.cognition.https.net.phalapi.sdk.PhalApiClientResponse;
import com.rendanix.cognition.utils.CommhelperUtil;
import com.rendanix.cognition.utils.LogUtils;
import com.rendanix.cognition.utils.ToastTool;
import com.rendanix.cognition.widget.LoadingView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConsultationActivity extends BaseActivity implements OnClickListener, PhalApiClientParser {
	private MyBaseAdapter adapter;
	private ListView listView;
	private LoadingView loadingView;
	/**
	 * Rows backing the list adapter, each with the keys type_name, score and medical_result; parse
	 * appends to it and initList binds it.
	 */
	List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	private int COMPLETED = 0;
	private int ERROR = 1;
	/**
	 * Text for the error toast, written on the request thread before the message is posted so the
	 * handler reads the new value.
	 */
	private String http_msg = null;
	private PhalApiClient client;
	private Dialog dialog;
	/**
	 * Sum of the scores in the last list reply; for scores "3" and "4.5" it becomes 7.5.
	 */
	private float scoreTotal = 0f;
	// 请求类型,0-->获取结果列表，1-->输入密码验证
	private int reqType = 0;

	/**
	 * 初始化头部
	 */
	private void initTitle() {
		backNull();
		setLeftImageListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ConsultationActivity.this.finish();
			}
		});
		setRightButtonTextByString("明细");
		setRightBtnListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is built on each press, and the dialog field keeps the latest one
				// so verify can dismiss it.
				dialog = new MyDialog(ConsultationActivity.this, R.style.MyDialog);
				dialog.show();
			}
		});
		setTitleNameByString("医生会诊");
	}

	/**
	 * 会诊密码弹出框
	 */
	public class MyDialog extends Dialog {
		Button mConfirm;
		EditText psd;
		Context context;

		public MyDialog(Context context) {
			super(context);
			this.context = context;
		}

		public MyDialog(Context context, int theme) {
			super(context, theme);
			this.context = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog);
			mConfirm = (Button) findViewById(R.id.dialog_button_submit);
			psd = (EditText) findViewById(R.id.edit_cm_psd);
			mConfirm.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// verify belongs to the activity, so it dismisses this dialog through the
					// outer dialog field.
					verify(psd.getText().toString());
				}
			});
		}

	}

	/**
	 * Created on the main thread along with the activity, so messages posted from the request
	 * thread are handled there and may touch views. COMPLETED opens SearchActivity after a
	 * password check, or binds the list after a list request.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == COMPLETED) {
				loadingView.stop();
				if (reqType == 1) {
					Intent intent = new Intent(ConsultationActivity.this, SearchActivity.class);
					startActivity(intent);
				} else if (reqType == 0) {
					initList();
				}
			}
			if (msg.what == ERROR) {
				loadingView.stop();
				if (msg != null)
					ToastTool.showToastShort(ConsultationActivity.this, http_msg);
			}
		}
	};

	/**
	 * Called on the request thread. A null body returns 408. Any exception returns 500, for
	 * example bad JSON, a missing "data" or "examdaily_list", or a non-numeric score. Both post
	 * ERROR with a fixed message, and no row of a failed reply reaches data.
	 */
	@Override
	public PhalApiClientResponse parse(String text) {
		LogUtils.d("app_debug", text);
		if (text == null) {
			http_msg = getString(R.string.error_time_out);
			handler.sendEmptyMessage(ERROR);
			return new PhalApiClientResponse(HttpURLConnection.HTTP_CLIENT_TIMEOUT, "", "Request Timeout");
		}
		try {
			JSONObject json = JSONObject.parseObject(text);
			if (json.getIntValue("code") == 0) {
				http_msg = json.getString("msg");
				// Only the list request has rows to read; a password reply only needs code 0.
				if (reqType == 0) {
					JSONArray re_array = json.getJSONObject("data").getJSONArray("examdaily_list");
					// Reset so the sum covers only this reply.
					scoreTotal = 0;
					List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
					if (re_array.size() > 0) {
						for (int i = 0; i < re_array.size(); i++) {
							JSONObject object = (JSONObject) re_array.get(i);
							String type_name = object.getString("type_name");
							String str = object.getString("score");
							String medical_result = object.getString("medical_result");
							// Float.parseFloat throws on a null or non-numeric score. That ends
							// the loop in the catch before any row is added to data.
							scoreTotal += Float.parseFloat(str);
							HashMap<String, Object> item = new HashMap<String, Object>();
							item.put("type_name", type_name);
							item.put("score", str);
							item.put("medical_result", medical_result);
							rows.add(item);
						}
					} else {
						// An empty array still posts COMPLETED, so the handler binds an empty
						// list.
						http_msg = "暂无数据！";
					}
					// Appends after any rows already in data, so a second list reply would add its
					// rows after the first reply's rows.
					data.addAll(rows);
				}
				Message msg = new Message();
				msg.what = COMPLETED;
				handler.sendMessage(msg);
			} else {
				http_msg = json.getString("msg");
				Message msg = new Message();
				msg.what = ERROR;
				handler.sendMessage(msg);
			}
			// The return value carries the reply's code, the raw "data" text and "msg" back to the
			// client.
			return new PhalApiClientResponse(json.getIntValue("code"),
					json.getString("data"), json.getString("msg"));
		} catch (Exception e) {
			http_msg = getString(R.string.error_json);
			handler.sendEmptyMessage(ERROR);
			return new PhalApiClientResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, "", "Internal Server Error Or "
					+ e.getMessage());
		}
	}

	/**
	 * Sends the doctor password typed into MyDialog; reqType is set to 1 before the thread starts
	 * so that parse and handler take the password branch.
	 */
	private void verify(String str) {
		dialog.dismiss();
		reqType = 1;
		loadingView.setTipMsg("验证中...");
		loadingView.start();
		// A fresh client for each request, with this activity as its parser; request runs on a new
		// thread, off the main thread.
		client = PhalApiClient.create();
		client.withParser(this);
		client.withService("api.php/Operation/checkDoctorPassword");
		client.withHost(HttpGetConstast.BASE_URL + "/");
		client.withParams("doctor_password", str);
		new Thread() {
			@Override
			public void run() {
				client.request();
			}
		}.start();
	}

	/**
	 * Fetches the result list for App.uid with reqType 0, so a successful reply fills data and the
	 * handler calls initList.
	 */
	private void getConInfo() {
		reqType = 0;
		loadingView.setTipMsg("修改中...");
		loadingView.start();
		client = PhalApiClient.create();
		client.withParser(this);
		client.withService("api.php/Examdaily/getUserExamdaily");
		client.withHost(HttpGetConstast.BASE_URL + "/");
		client.withParams("uid", App.uid);
		new Thread() {
			@Override
			public void run() {
				client.request();
			}
		}.start();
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consultation);
		loadingView = new LoadingView(this);
		initView();
		addListener();
		initTitle();
		// With no network, onCreate stops after the toast, so no request is made.
		if (!CommhelperUtil.isNetworkAvailable(this)) {
			ToastTool.showToast(this, R.string.error_nonet_again, Toast.LENGTH_LONG);
			return;
		}
		getConInfo();
	}

	private void initList() {
		// Each call sets a new adapter over the shared data list and then tells it to refresh.
		adapter = new MyBaseAdapter(this, data);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void addListener() {
		findViewById(R.id.btn_exit).setOnClickListener(this);
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.list_con);
		// The header uses the nickname, else the username, else nothing; with nickname null and
		// username "abc" it reads "abc的脑域测试汇总".
		String title = "";
		if (App.nickname != null)
			title = App.nickname;
		else if (App.username != null)
			title = App.username;
		((TextView) findViewById(R.id.ll_head_title)).setText(title + "的脑域测试汇总");
		LayoutInflater inflater = (LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// The footer is added here, before initList sets the adapter.
		View view = inflater.inflate(R.layout.layout_foot, null, false);
		listView.addFooterView(view);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_exit:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
