/*
 * Gathers request codes that tell login from register, and the page addresses for the service
 * agreement and privacy policy. The two addresses are not final, so they can be changed at
 * runtime.
 */
package com.rendanix.cognition.https;

public class Constant {
    // 登陆请求
    public static final int REQUEST_LOGIN = 0x01;
    // 注册请求
    public static final int REQUEST_REGISTER = 0x02;
    //服务协议网址
    public static String SERVICE_AGREEMENT_URL="http://203.0.113.10/naoyucheshiAPP/fw.html";
    //隐私政策网址
    public static String PRIVACY_POLICY_URL="http://203.0.113.10/naoyucheshiAPP/ys.html";

}
