/*
 * Registration request holding account, passwords, email and nickname in public fields set by the
 * constructor.
 */
package com.rendanix.cognition.https.request;

import android.content.Context;

import com.rendanix.cognition.https.BaseRequest;

public class Register_Request extends BaseRequest {

    //接口对应参数
    public String username;
    public String password;
    public String repassword;
    public String email;
    public String nickname;

    /**注册接口*/
    public Register_Request(Context context,String username,String password,String repassword,String email,String nickname){
        this.username = username;//注册账号
        this.password = password;//注册密码
        // Stored exactly as given; nothing here checks it against password.
        this.repassword = repassword;//注册重复密码
        this.email = email;//注册邮箱
        this.nickname = nickname;//注册昵称
    }
}
