/*
 * Base class for the app's screens. Each activity it creates is added to App.openActivity, and
 * subclasses get helpers for a shared title bar and a loading dialog. Each title-bar helper looks
 * up its view by id on first use and keeps it in a field, so the subclass must first set a content
 * view that holds those ids. getProgressDialog creates the dialog when it is first needed and
 * dismisProgressDialog drops it, so the next show builds a new one.
 */
package com.rendanix.cognitiontestupdate;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendanix.cognition.app.App;
import com.rendanix.cognition.widget.LoadingProgressDialog;

public class BaseActivity extends Activity {
	protected TextView tvTitle;
	protected Button btnRight;
	private ImageView ivTitleLeft, ivTitleRight;
	private LoadingProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is registered right after super.onCreate, before any subclass sets its
        // layout.
        App.openActivity.add(this);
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
	 * 去掉标题栏背景
	 */
	protected void backNull() {
		View titleMain = findViewById(R.id.rl_top);
		// Resource id 0 removes the background instead of setting a new one.
		titleMain.setBackgroundResource(0);
	}

	protected void setRightButtonIcon(int resourceId) {
		// All the right-button helpers share this lookup, so whichever runs first caches the
		// button for the rest.
		if (btnRight == null) {
			btnRight = (Button) findViewById(R.id.btnTitleRight);
		}
		btnRight.setBackgroundResource(resourceId);
	}

	protected void setRightButtonColor(int color) {
		if (btnRight == null) {
			btnRight = (Button) findViewById(R.id.btnTitleRight);
		}
		btnRight.setTextColor(color);
	}

	protected void setRightButtonPadding(int left, int top, int right,
			int bottom) {
		if (btnRight == null) {
			btnRight = (Button) findViewById(R.id.btnTitleRight);
		}
		btnRight.setPadding(left, top, right, bottom);
	}

	protected void setRightButtonGone() {
		if (btnRight == null) {
			btnRight = (Button) findViewById(R.id.btnTitleRight);
		}
		// INVISIBLE hides the button but keeps its space in the title bar, unlike GONE.
		btnRight.setVisibility(View.INVISIBLE);
	}

	protected void setRightButtonVISIBLE() {
		if (btnRight == null) {
			btnRight = (Button) findViewById(R.id.btnTitleRight);
		}
		btnRight.setVisibility(View.VISIBLE);
	}

	protected void setRightButtonTextByid(int resourceId) {
		if (btnRight == null) {
			btnRight = (Button) findViewById(R.id.btnTitleRight);
		}
		btnRight.setText(resourceId);
	}

	protected void setRightButtonTextByString(String rightButtonText) {
		if (btnRight == null) {
			btnRight = (Button) findViewById(R.id.btnTitleRight);
		}
		btnRight.setText(rightButtonText);
	}

	protected void setRightButtonTextByStringSize(String rightButtonText,
			float size) {
		if (btnRight == null) {
			btnRight = (Button) findViewById(R.id.btnTitleRight);
		}
		// The size is given in scale-independent pixels, so it follows the user's font-size
		// setting.
		btnRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		btnRight.setText(rightButtonText);
	}

	protected void setTitleNameById(int titleNameId) {
		if (tvTitle == null) {
			tvTitle = (TextView) findViewById(R.id.tvTitle);
		}
		tvTitle.setText(titleNameId);
	}

	protected void setTitleNameByString(String titleName) {
		if (tvTitle == null) {
			tvTitle = (TextView) findViewById(R.id.tvTitle);
		}
		tvTitle.setText(titleName);
	}

	protected void setLeftImageListener(View.OnClickListener listener) {
		if (ivTitleLeft == null) {
			ivTitleLeft = (ImageView) findViewById(R.id.ivTitleLeft);
		}
		ivTitleLeft.setOnClickListener(listener);
		// The same listener also goes on the surrounding layout, so taps near the icon trigger it
		// too.
		findViewById(R.id.leftBtnLayout).setOnClickListener(listener);
	}

	protected void setRightBtnListener(View.OnClickListener listener) {
		if(btnRight==null){
			btnRight = (Button) findViewById(R.id.btnTitleRight);
		}
        btnRight.setOnClickListener(listener);
    }
	
	protected void setRightButtonVisible(int visibility){
		if(btnRight==null){
			btnRight = (Button) findViewById(R.id.btnTitleRight);
		}
		btnRight.setVisibility(visibility);
	}

	public TextView getTvTitle() {
		return tvTitle;
	}

	public void setTvTitle(TextView tvTitle) {
		this.tvTitle = tvTitle;
	}

	public LoadingProgressDialog getProgressDialog() {
		if (progressDialog == null) {
			// The dialog takes this activity as its context, which its window sizing and its
			// cancel handling cast to Activity.
			progressDialog = new LoadingProgressDialog(this);
		}
		return progressDialog;
	}

	public void showProgressDialog() {
		getProgressDialog().show();
	}

	public void showProgressDialog(String tipMsg) {
		LoadingProgressDialog pgDialog = getProgressDialog();
		pgDialog.setTipMsg(tipMsg);
		pgDialog.show();
	}

	public void dismisProgressDialog() {
		// If no dialog exists yet, getProgressDialog creates one just so it can be dismissed.
		// Clearing the field afterwards makes the next show build a fresh dialog.
		getProgressDialog().dismiss();
		progressDialog = null;
	}
}
