/*
 * Builds and launches the login and registration requests. Each method wraps the endpoint URL, a
 * request object and the expected response class in a BaseRequest. It then hands that to a new
 * RequestTaskHttps with a request-type constant and the caller's callback, and calls execute.
 */
package com.rendanix.cognition.https;

import android.annotation.SuppressLint;
import android.content.Context;

import com.rendanix.cognition.app.App;
import com.rendanix.cognition.businessInterface.ResultCallback;
import com.rendanix.cognition.https.request.Login_Request;
import com.rendanix.cognition.https.request.Register_Request;
import com.rendanix.cognition.https.response.Login_Response;
import com.rendanix.cognition.https.response.Register_Response;

@SuppressLint("NewApi")
public class NetmonitorManager {

	
	/**
    * 登录
    * @param ctx
    * @param userName 用户名
    * @param pwd   用户密码
    * @param rc   请求结果返回入口
    */
    public static void loginApp(Context ctx, String userName, String pwd, ResultCallback rc) {
    	// A new task is built per call and receives rc through setResultCallback, and this method
    	// itself returns nothing.
    	RequestTaskHttps rTask = new RequestTaskHttps(ctx);
		BaseRequest baseRequest = new BaseRequest();
		baseRequest.url = HttpGetConstast.BASE_URL+"/api.php/Users/login";
		// The request object is built with App.context rather than ctx, which goes only to the
		// task.
		baseRequest.paramsObject = new Login_Request(App.context, userName, pwd);
		baseRequest.classResult = Login_Response.class;

		// All three setters run before execute, so the task is fully configured when it starts.
		rTask.setRequestType(Constant.REQUEST_LOGIN);
		rTask.setResultCallback(rc);
		rTask.setBusinessRequest(baseRequest);
		rTask.execute();
    }
   
    
    /**
    * 注册
    * @param ctx
    * @param userName  用户名
    * @param pwd   密码
    * @param mobile   手机号
    * @param email   邮箱
    * @param code    验证码
    * @param rc    请求结果返回入口
    */
    public static void register(Context ctx, String userName, String pwd, String mobile, String email, String code, ResultCallback rc){
    	// Same sequence as loginApp, using the register path, a Register_Request carrying the five
    	// form values, and REQUEST_REGISTER as the type.
    	RequestTaskHttps rTask = new RequestTaskHttps(ctx);
		BaseRequest baseRequest = new BaseRequest();
		baseRequest.url = HttpGetConstast.BASE_URL+"/api.php/Users/register";
		baseRequest.paramsObject = new Register_Request(App.context, userName, pwd, mobile, email, code);
		baseRequest.classResult = Register_Response.class;

		rTask.setRequestType(Constant.REQUEST_REGISTER);
		rTask.setResultCallback(rc);
		rTask.setBusinessRequest(baseRequest);
		rTask.execute();
    }
}
