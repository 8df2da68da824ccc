/*
 * Shows the explanation layout under a title bar whose left image closes the screen and whose
 * right button is hidden. With no network it only shows a toast, and the layout is still shown.
 */
package com.rendanix.cognitiontestupdate;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.rendanix.cognition.utils.CommhelperUtil;
import com.rendanix.cognition.utils.ToastTool;

public class ExplanationActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explain);
		/** 初始化头部 */
		initTitle();
		// No return is needed here, since nothing follows the check.
		if (!CommhelperUtil.isNetworkAvailable(this)) {
			ToastTool.showToast(this, R.string.error_nonet_again, Toast.LENGTH_LONG);
		}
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
		setTitleNameByString(getString(R.string.string_title_explan));
		setRightButtonVisible(View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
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
	public void onBackPressed() {
		// Back simply finishes the activity.
		finish();
	}
}
