/*
 * Shows toasts while reusing one static system Toast and one static custom Toast. A new message
 * replaces the text of the toast already built instead of creating another. The first call builds
 * each Toast with the context it is given. Later calls only update text, duration and view, then
 * call show() again.
 */
package com.rendanix.cognition.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.rendanix.cognitiontestupdate.R;

public class ToastTool {
	private static long oneTime;
	private static long twoTime;
	private static TextView overlay;
	private static LayoutInflater inflater;
	protected static Toast customToast;
	protected static Toast toast;
	private static String oldMsg;
	private static int oldintMsg;


	public static void showToast(Context context, String mas, int duration) {
		if (toast == null) {//第一次创建变量为null
			// The Toast made here, with the first caller's context, stays in the static field for
			// all later calls.
			toast = Toast.makeText(context, mas, duration);
			toast.show();
			oneTime = System.currentTimeMillis();
		} else {//变量不为空就修改其内容
			twoTime = System.currentTimeMillis();
			oldMsg = mas;
			toast.setDuration(duration);
			// Reusing the same Toast means a quick second message replaces the first one's text
			// instead of waiting in line behind it.
			toast.setText(oldMsg);
			toast.show();

		}
		oneTime = twoTime;
	}

	public static void showToast(Context context, int resId, int duration) {
		if (toast == null) {//第一次创建变量为null
			toast = Toast.makeText(context, resId, duration);
			toast.show();
			oneTime = System.currentTimeMillis();
		} else {//变量不为空就修改其内容
			twoTime = System.currentTimeMillis();
			oldintMsg = resId;
			toast.setDuration(duration);
			// setText(int) resolves the string resource through the Toast's own context.
			toast.setText(oldintMsg);
			toast.show();
		}
		oneTime = twoTime;
	}

	public static void showToastShort(Context context, String mas) {
		ToastTool.showToast(context, mas, Toast.LENGTH_SHORT);

	}

	public static void showToastShort(Context context, int resId) {
		ToastTool.showToast(context, resId, Toast.LENGTH_SHORT);

	}

	public static void showToastLong(Context context, String mas) {
		ToastTool.showToast(context, mas, Toast.LENGTH_LONG);
	}

	public static void showToastLong(Context context, int resId) {
		ToastTool.showToast(context, resId, Toast.LENGTH_LONG);
	}

	//custom Toast
	public static void customToast(Context context, String text,
								   int duration) {

		if (inflater == null) {//只有第一创建时调用
			// The inflater comes from the first context passed and is kept for later calls.
			inflater = LayoutInflater.from(context);
		}
		if (overlay == null) {//这个模板只需要一个，不能重复创建
			// Inflated with no parent, and this one TextView is shared by every custom toast.
			overlay = (TextView) inflater.inflate(R.layout.overlay, null);
		}

		overlay.setText(text);

		if (customToast == null) {//第一次创建时这个变量为null
			customToast = new Toast(context);
			// Custom toasts are centred on screen with no offset, unlike the default position used
			// by showToast.
			customToast.setGravity(Gravity.CENTER, 0, 0);
			customToast.setDuration(duration);

			customToast.setView(overlay);
			customToast.show();
			oneTime = System.currentTimeMillis();
		} else {//这个变量已经产生，不需要每次都创建

			twoTime = System.currentTimeMillis();
			customToast.setGravity(Gravity.CENTER, 0, 0);
			customToast.setDuration(duration);
			// The same overlay view is set again each time, so its new text is what shows.
			customToast.setView(overlay);
			customToast.show();
		}
		oneTime = twoTime;
	}
}
