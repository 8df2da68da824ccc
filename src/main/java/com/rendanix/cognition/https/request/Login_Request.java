/*
 * Login request whose constructor stores username and password in public fields and does not keep
 * the Context.
 */
package com.rendanix.cognition.https.request;

import android.content.Context;

import com.rendanix.cognition.https.BaseRequest;

public class Login_Request extends BaseRequest {

	//接口对应参数
	public String username;
	public String password;

	/**
	 * 登录接口
	* */
	public Login_Request(Context context,String username,String password){
		this.username = username;//账号
		this.password = password;//密码
	}
}
