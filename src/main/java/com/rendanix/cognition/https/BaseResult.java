/*
 * Carries the outcome of one request, meaning its response text, parsed data, request type and a
 * success flag. The negative constants are the failure kinds that respType can hold, from timeout
 * through an unavailable service address.
 */
package com.rendanix.cognition.https;

public class BaseResult {
    public final static int RES_TYPE_TIMEOUT=-1;//超时
    public final static int RES_TYPE_JSONERROR=-2;//json解析失败
    public final static int RES_TYPE_NETERROR=-3;//网络未连接
    public final static int RES_TYPE_SERVICEERROR=-4;//服务器错误
    public final static int RES_TYPE_ERROR=-5;//未知错误
    public final static int RES_TYPE_SERVICE_URL_ERROR = -6;//服务器地址无法获取
    public int respType;
    public boolean resSuccess;
    public String responseString;
    public Object  responseData;
    public int requestType;



}
