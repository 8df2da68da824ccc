/*
 * Runs one HTTP call for a BaseRequest on a background thread and reports a filled BaseResult to a
 * ResultCallback. The caller sets the request, callback, optional parser, parser type and
 * verification code through setters, then calls execute(). doInBackground checks connectivity,
 * turns paramsObject into JSON, sends it by GET, POST or POST with verification code, and parses
 * the reply. All steps write into the one result object made in the constructor, and onPostExecute
 * then picks onSuccess or onError from its resSuccess flag.
 */
package com.rendanix.cognition.https;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.rendanix.cognition.app.App;
import com.rendanix.cognition.businessInterface.JsonParser;
import com.rendanix.cognition.businessInterface.ResultCallback;
import com.rendanix.cognition.utils.LogUtils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one request off the UI thread and hands the BaseResult to rCallback. On failure respType is
 * -3 for no network, -2 for a parse error, -1 for a timeout or other send error, -6 for a connect
 * failure, and -4 for an empty response.
 */
public class RequestTaskHttps extends AsyncTask<Void, Void, BaseResult>
{
	private final String Tag = RequestTaskHttps.class.getSimpleName();
	public static final String KEY_CALIBRATION = "KEY_CALIBRATION";

	private Context mContext;
	private ResultCallback rCallback;
	private JsonParser parser;
	private int whichClass;
	/**
	 * Defaults to 0, so fastjson model parsing is used unless set otherwise; any value but 0 or 1
	 * leaves responseData unset while resSuccess stays true.
	 */
	private int parserType = 0;
	
	/** 请求对象 **/
	public BaseRequest mRequest;
	/** 解析后待返回的<业务实体对象>及<扩展数据,状态信息> */
	BaseResult result;

	/** 验证码 */
	private String verifyCode;
	
	/** 构造方法 **/
	public RequestTaskHttps(final Context _mContext)
	{
		mContext = _mContext;
		// Built here rather than in doInBackground so setRequestType can write into it before the
		// task runs.
		result = new BaseResult();
	}

	/** 解析-Json</br>
	 * parserType:0-本地解析成模型类 / 1-由设置的parser解析
	 * */
	public int getParserType() { return parserType; }
	public void setParserType(final int parserType) { this.parserType = parserType; }
	public JsonParser getParser() { return parser; }
	/**
	 * Needed only when parserType is 1; if it is left null, the call throws and the reply is
	 * reported as a JSON error.
	 */
	public void setParser(JsonParser parser) { this.parser = parser; }
	public void setBusinessRequest(final BaseRequest _mRequest) { mRequest = _mRequest;}
	public void setRequestType(final int _requestType) { result.requestType = _requestType; }
	/**
	 * Must be set before the task finishes, because onPostExecute calls it without a null check.
	 */
	public void setResultCallback(ResultCallback rCallback) { this.rCallback = rCallback; }

	@Override
	protected void onPostExecute(BaseResult result)
	{
		super.onPostExecute(result);
		// Runs on the UI thread, and only resSuccess decides the branch.
		if(result.resSuccess)
			rCallback.onSuccess(result);
		else
			rCallback.onError(result);
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	public int getWhichClass() { return whichClass; }
	public void setWhichClass(int whichClass) { this.whichClass = whichClass; }

	@Override
	protected BaseResult doInBackground(Void... params)
	{
		// Success is assumed first, and each failing branch below clears it.
		result.resSuccess = true;
		
		if(!NetUtils.isNetworkAvailable(App.context)){
			result.resSuccess = false;
			result.respType = BaseResult.RES_TYPE_NETERROR;
			return result;
		}
		
		String responseString = null;
		// Null when mRequest is null or serialization fails; a null mRequest then throws at the
		// switch and is reported through the generic catch as a timeout.
		String jsonString = toJson(mRequest);
		try
		{
			// 0-GET / 1-POST / 2-带验证码的POST
			switch(mRequest.requestType)
			{
			case BaseRequest.REQUEST_TYPE_GET:
				// The JSON is appended straight after url with no separator, and a null jsonString
				// becomes the text "null".
				responseString = NetUtils.doGetString(mRequest.url+jsonString, mRequest.encode);
				break;
			case BaseRequest.REQUEST_TYPE_POST:
				responseString = NetUtils.doPost(mRequest.url, jsonString);
				break;
			case BaseRequest.REQUEST_TYPE_UNIQUE:
				// verifyCode stays null unless setVerifyCode was called first.
				responseString = NetUtils.doPostUnique(mRequest.url, jsonString, verifyCode);
				break;
			// An unknown requestType leaves responseString null, which ends in the empty-response
			// branch.
			default:
				break;
			}
		} catch (SocketTimeoutException e) {// 服务端传输慢
			e.printStackTrace();
			result.resSuccess = false;
			result.respType = BaseResult.RES_TYPE_TIMEOUT;
			return result;
		
		} catch (TimeoutException e) {// 读取超时
			e.printStackTrace();
			result.resSuccess = false;
			result.respType = BaseResult.RES_TYPE_TIMEOUT;
			return result;

		} catch (ConnectException e) {//连接超时/服务器不可用
			e.printStackTrace();
			result.resSuccess = false;
			result.respType = BaseResult.RES_TYPE_SERVICE_URL_ERROR;
			return result;
			
		}catch (Exception e) {
			e.printStackTrace();
			result.resSuccess = false;
			result.respType = BaseResult.RES_TYPE_TIMEOUT;
			return result;
		}

		try {
			// Wrapped and swallowed because responseString may be null here, so logging can never
			// end the task.
			LogUtils.d(Tag, "doInBackground()响应_报文====" + mRequest.url+ "---"+new String(responseString.getBytes("utf-8")));
		} catch (Exception e) {
		}
		
		if (!TextUtils.isEmpty(responseString))
		{
			/* 解析 */
			if(mRequest.classResult == null)
			{
				// The classResult check applies even when parserType is 1, and only resSuccess is
				// changed here.
				result.resSuccess = false;
				LogUtils.e(Tag, "==== BaseRequest classResult is null ====");
			}else
				try {
					switch (parserType) {
					case 0:
						/* Json(JSONObject/JSONArray)<==>实体对象 */
						result.responseData = decryptPrmOut(responseString,mRequest);
						break;
					case 1:
						result.responseData = parser.parserJson(responseString,mRequest);
						break;
					default:
						break;
					 }
				} catch (Exception e) {
					// Exceptions from either parser end up here.
					result.resSuccess = false;
					result.respType = BaseResult.RES_TYPE_JSONERROR;
				}
		} else {
			result.resSuccess = false;
			result.respType = BaseResult.RES_TYPE_SERVICEERROR;
		}
		
		return result;// 返回的类型均是BaseResult的实例
	}

	/** 转换Json字符串 */
	private String toJson(final BaseRequest mRequest) {
		return mRequest != null ? encryptPrmIn(mRequest): null;
	}
	/** 将请求参数对象转换为Json字符串 */
	private String encryptPrmIn(BaseRequest obj){
		try {
			// The fastjson output is parsed again with org.json, which needs a top-level object,
			// so a null or array paramsObject returns null.
			String jsonString = JSON.toJSONString(obj.paramsObject);
			return new JSONObject(jsonString).toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/** 解析成模型类 */
	private Object decryptPrmOut(final String responseStrings,final BaseRequest mRequest) throws JSONException{
		// fastjson reports failures with runtime exceptions, which the generic catch in
		// doInBackground handles.
		return JSON.parseObject(responseStrings,mRequest.classResult);
	}
	/** 验证码 */
	public void setVerifyCode(String verifyCode){
		this.verifyCode = verifyCode;
	}

	@SuppressLint("NewApi")
	public void execute() {
		// From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool is named
		// to let requests run in parallel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
		} else {
			super.execute(new Void[] {});
		}
	}

	class CalibrationRunnable implements Runnable {
		@Override
		public void run() {
		}
		
	}
}
