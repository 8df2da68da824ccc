/*
 * Turns the outcome of a network request into a short toast through ToastTool. The BaseResult
 * overload shows the server's own message when respType is zero or more. Otherwise it passes
 * respType to the int overload, which maps each known error constant to a string resource. Unknown
 * codes and a null context show nothing there.
 */
package com.rendanix.cognition.utils;

import android.content.Context;
import android.widget.Toast;

import com.rendanix.cognition.https.BaseResponse;
import com.rendanix.cognition.https.BaseResult;
import com.rendanix.cognitiontestupdate.R;

public class ConnectNetErrorShow {

	public static void showErrorMsg(Context c, int errortype){
		switch (errortype) {
		/*
        成功:errorType =0
        */
			case BaseResult.RES_TYPE_ERROR:
				// 服务器错误
				if (c == null)
					break;
				ToastTool.showToast(c, R.string.error_unknow, Toast.LENGTH_SHORT);
				break;
			case BaseResult.RES_TYPE_SERVICE_URL_ERROR:
				// 连接断开
				if (c == null)
					break;
				ToastTool.showToast(c, R.string.error_url_service, Toast.LENGTH_SHORT);
				break;

			case BaseResult.RES_TYPE_SERVICEERROR://无效的通信消息
				// 服务错误
				if (c == null)
					break;

				ToastTool.showToast(c, R.string.error_service, Toast.LENGTH_SHORT);
				break;
			case BaseResult.RES_TYPE_JSONERROR:// 解析错误
				if (c == null)
					break;

				ToastTool.showToast(c, R.string.error_json, Toast.LENGTH_SHORT);
				break;
			case BaseResult.RES_TYPE_NETERROR:// 未连接网络
				if (c == null)
					break;

				ToastTool.showToast(c, R.string.error_nonet_again, Toast.LENGTH_SHORT);
				break;
			case BaseResult.RES_TYPE_TIMEOUT://超时。。。业务层判断返回时已经是超时的错误码-1
				if (c == null)
					break;
				ToastTool.showToast(c, R.string.error_time_out, Toast.LENGTH_SHORT);
				break;

			default:
				break;
		}

	}
	// 返回错误信息

	public static String doErrorMessage(String defaultMsg) {
		// Returns the message unchanged, so the server text is shown exactly as received.
		return defaultMsg;
	}

	public static void showErrorMsg(Context c, BaseResult result) {
		// result must not be null. A non-negative respType means a response arrived and its
		// message is shown. Any negative value is treated as an error code.
		if (result.respType >= 0) {
			BaseResponse response = (BaseResponse) result.responseData;
			// A missing response, or a null or empty msg, shows no toast at all.
			if (response==null||response.msg==null||response.msg.equals("")) {
				return;
			}
			ToastTool.showToastShort(c,
			doErrorMessage(response.msg));
		} else {
			// Error codes with no case in the switch, such as the success value 0 described there,
			// fall to default and show nothing.
			showErrorMsg(c, result.respType);
		}
	}
}
