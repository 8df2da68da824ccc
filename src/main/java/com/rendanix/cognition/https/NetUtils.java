/*
 * Static helpers that check device connectivity, run blocking HTTP GET and POST requests, and open
 * a URL in a viewer activity. Requests go through two stacks: HttpURLConnection, configured inline
 * or by getConnection, and the Apache DefaultHttpClient in doGetString and doHttpPost. Most
 * request methods first call disableConnectionReuseIfNecessary, which can change the process-wide
 * keep-alive property. The HTTPS branch of doGetString2 also replaces the process-wide default
 * socket factory before it opens its connection. Every request method returns null on a non-200
 * status. The HttpURLConnection paths read the body line by line, so line breaks are dropped.
 */
package com.rendanix.cognition.https;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.rendanix.cognition.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

// 请求网络处理
public class NetUtils {
	private static final String TAG = "NetUtils";
	
	/**  连接服务器超时时长 */
	private static final int TIMEOUT = 20 * 1000; 
	
	static TrustManager[] trustManagers = new TrustManager[] { new MytmArray() };

	public static final String ENCODE_UTF_8 = "utf-8";
	public static final String ENCODE_GBK = "GBK";
	public static final String ENCODE_GB2312 = "GBK";

	private NetUtils() {}

	/**
	 * Looks only at the active default network. It returns false when getActiveNetworkInfo gives
	 * null, meaning there is no default network, and returns true while a connection is still
	 * being set up.
	 */
	public static boolean isConnected(Context cx) {
		ConnectivityManager connectivity = (ConnectivityManager) cx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connectivity.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * Differs from isConnected only in testing isAvailable instead of isConnectedOrConnecting on
	 * the same active network.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = mgr.getActiveNetworkInfo();
		return (ni != null && ni.isAvailable());
	}

	
    // 当前无网络支持
    public final static int STATE_CONNECT_NONE = 0;
    
    // 当前Wifi网络支持
    public final static int STATE_CONNECT_WIFI = 1;
    
    // 当前mobile网络支持
    public final static int STATE_CONNECT_MOBILE = 2;
	
	/**
	 * 获取当前的连接网络状态
	 * @return int  0：网络不可用   1：通过Wifi实现网络连接   2：通过移动网络实现网络连接
	 *  */
    public static int getNetConnectState(Context context) {
        // Wifi is checked before mobile, so a device connected on both reports STATE_CONNECT_WIFI.
        // Any state other than CONNECTED, including CONNECTING, counts as not connected.
        ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 当与wifi建立连接时，networkinfo 是非空的，并且networkinfo 的连接状态也是非空的
        NetworkInfo networkinfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkinfo != null) {
            NetworkInfo.State state = networkinfo.getState();
            if (state == NetworkInfo.State.CONNECTED) {
                return STATE_CONNECT_WIFI;
            }
        }
        // 当与移动网络建立连接时，networkinfo 是非空的，并且networkinfo 的连接状态也是非空的
        networkinfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkinfo != null) {
            NetworkInfo.State state = networkinfo.getState();
            if (state == NetworkInfo.State.CONNECTED) {
                return STATE_CONNECT_MOBILE;
            }
        }
        return STATE_CONNECT_NONE;
    }
	
	   
    /*
     * 使用系统默认的主机名校验
     */
    static HostnameVerifier DEFAULT_VERIFIER = new HostnameVerifier() {
        // Looks up the default verifier on every call, so a later change to HttpsURLConnection's
        // default also applies to connections using this one.
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    static class MytmArray implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    /**
     * Null key and trust managers make SSLContext fall back to the platform defaults. The
     * resulting factory becomes the default for every HttpsURLConnection opened afterwards in the
     * process. Failures are only logged, leaving the previous default in place.
     */
    private static void useDefaultTrust() {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // 使用系统默认的证书校验
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
			e.printStackTrace();
			LogUtils.e(TAG, "useDefaultTrust================"+e.toString());
		}
    }
    
    /**
     * Returns null, after disconnecting, on any status other than 200. On 200 the connection stays
     * open, so the caller owns the returned stream and must close it. Connection and I/O errors
     * propagate to the caller.
     */
    public static InputStream doGetStream(String url) throws IOException{
    	NetUtils.disableConnectionReuseIfNecessary();
		HttpURLConnection connect = null;
		
		URL urls = new URL(url);
		// There is no https-specific setup here, so an https URL uses whichever default socket
		// factory is current, possibly one installed by an earlier useDefaultTrust.
		connect = (HttpURLConnection) urls.openConnection();
            connect.setReadTimeout(TIMEOUT);
            connect.setConnectTimeout(TIMEOUT);
            connect.setRequestMethod("GET");
            connect.setDoInput(true);
            connect.connect();
            int responseCode = connect.getResponseCode();  // 返回码  200：成功
            if (responseCode != HttpURLConnection.HTTP_OK) {
                connect.disconnect();
                return null;
            }
            return connect.getInputStream();
    }
    
    
    
    /**
     * Returns the body decoded with charset, or null on a non-200 status or on any exception,
     * which is printed and swallowed. For https, useDefaultTrust runs before openConnection
     * because a new HttpsURLConnection takes the default socket factory at creation time.
     */
    public static String doGetString2(String url, String charset) {
        NetUtils.disableConnectionReuseIfNecessary();
        String result = null;
        HttpURLConnection connect = null;
        try {
            URL urls = new URL(url);
            // 若为https访问
            if (urls.getProtocol().toLowerCase().equals("https")) {
                useDefaultTrust();
                connect = (HttpsURLConnection) urls.openConnection();
                ((HttpsURLConnection) connect).setHostnameVerifier(DEFAULT_VERIFIER);
            } else {
                connect = (HttpURLConnection) urls.openConnection();
                // 设置是否输出
                connect.setDoOutput(false);
            }
            connect.setReadTimeout(TIMEOUT);
            connect.setConnectTimeout(TIMEOUT); // 连接超时时间
            connect.setRequestMethod("GET");    // 设置请求方式

            connect.setDoInput(true);
            connect.setRequestProperty("Content-Type", "text/xml");
         
            connect.connect();
            int responseCode = connect.getResponseCode();  // 返回码  200：成功
            // This early return still passes through finally, so the connection is disconnected on
            // every path.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream stream = connect.getInputStream();
            // convertToString closes the stream as part of reading it.
            result = convertToString(stream, charset);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connect != null) {
                connect.disconnect();
            }
        }
        return result;
    }
    
    /**
     * GET请求获取响应报文之Qanz
     * @param url 地址
     * @param charset 编码集
     * @return String
     */
    public static String doGetStringQanz(String url, String charset) {
        String result = null;
        HttpURLConnection connect = null;
        try {
            // getConnection only configures the connection. getResponseCode below opens it and
            // sends the GET with the JSON headers set there.
            connect = getConnection(url, true);
            int responseCode = connect.getResponseCode();  // 返回码  200：成功
            if (responseCode != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream stream = connect.getInputStream();
            result = convertToString(stream, charset);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "doGetString()=\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3=====" + e.toString());
        } finally {
            if (connect != null) {
                connect.disconnect();
            }
        }
        return result;
    }
    
    /**
     * POST请求获取响应报文之Qanz
     * @param postUrl 地址
     * @param jsonStr 请求报文
     * @return String
     */
    public static String doPostStringQanz(String postUrl, String jsonStr) {
        String result = null;
        HttpURLConnection connect = null;
        try {
        	// getOutputStream connects implicitly and commits the headers, so all of them must
        	// already be set by getConnection. A null jsonStr fails on the write and the method
        	// returns null.
        	connect = getConnection(postUrl, false);
        	OutputStream os = connect.getOutputStream();
        	os.write(jsonStr.getBytes(ENCODE_UTF_8));
        	os.flush();
        	os.close();
        	// 接收返回数据
        	int responseCode = connect.getResponseCode();  // 返回码  200：成功
        	if (responseCode != HttpURLConnection.HTTP_OK) {
        		return null;
        	}
        	InputStream stream = connect.getInputStream();
        	// Always decoded as UTF-8, whatever charset the server reports.
        	result = convertToString(stream, ENCODE_UTF_8);
        } catch (Exception e) {
        	e.printStackTrace();
        	LogUtils.e(TAG, "doPostString()======" + e.toString());
        } finally {
        	if (connect != null) {
        		connect.disconnect();
        	}
        }
        return result;
    }

    /**
     * 获取网络请求的连接：初始化参数
     * @param url 网络地址
     * @param isGet true为get请求, false为post请求
     * @throws IOException 
     */
    private static HttpURLConnection getConnection(String url, boolean isGet) throws IOException {
    	// Returns an unconnected connection, and the caller triggers the exchange. For POST,
    	// setDoOutput(true) is required, otherwise getOutputStream would throw.
    	HttpURLConnection connection = null;

    	URL urls = new URL(url);
    	connection = (HttpURLConnection) urls.openConnection();
    	if (isGet) {
    		connection.setRequestMethod("GET");
    	} else {
    		connection.setRequestMethod("POST");
            connection.setDoInput(true);//允许输入流，即允许下载
            connection.setDoOutput(true);//允许输出流，即允许上传
            connection.setUseCaches(false);//不使用缓冲
    	}
    	connection.setRequestProperty("Charset", "utf-8");
    	connection.setRequestProperty("Content-Type", "application/json");
    	connection.setRequestProperty("Connection","keep-alive");
    	connection.setConnectTimeout(TIMEOUT);
    	connection.setReadTimeout(TIMEOUT);
    	return connection;
    }
    
    /**
     * 从网络返回的流对象中读取结果
     * @param url 网络地址
     * @param charset 编码集
     * @return String
     */
    public static String doGetString(String url, String charset) {
    	// https URLs are delegated to doGetString2 and all others use DefaultHttpClient. A
    	// malformed URL returns null before either path runs.
    	try {
    		URL urls = new URL(url);
    		if (urls.getProtocol().toLowerCase().equals("https")) {
    			return doGetString2(url, charset);
    		}
    	}  catch (MalformedURLException e1) {
    		e1.printStackTrace();
    		return null;
    	}
    	
        disableConnectionReuseIfNecessary();
        String result = null;
        HttpGet request = new HttpGet(url);
        HttpClient client = new DefaultHttpClient();

        try {
            HttpResponse response = client.execute(request);
            // Only a 200 status returns the body. Other statuses and the caught exceptions fall
            // through to the final return null.
            if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                result = EntityUtils.toString(response.getEntity(), charset);
                LogUtils.d(TAG, "doGetString()strResult=======响应内容=========" + result);
                LogUtils.d(TAG, "doGetString()convertToString=响应编码格式=====" + charset);
                LogUtils.d(TAG, "doGetString()convertToString=响应报文=========" + result);
                return result;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "doGetString()=请求异常=====" + e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "doGetString()=请求异常=====" + e.toString());
        } finally {
            // A new DefaultHttpClient is built per call, so shutting its connection manager down
            // here releases that client's connections each time.
            client.getConnectionManager().shutdown();
        }
        return null;
    }
    
    /**
     * readLine strips line terminators and lines are appended directly, so "a\nb\r\nc" becomes
     * "abc". Closing the reader in finally also closes the given stream, even when reading fails.
     */
    public static String convertToString(InputStream stream, String charset) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        String line;
        try {
            reader = new BufferedReader(new InputStreamReader(stream, charset));
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
		LogUtils.d(TAG, "doGetString()convertToString=响应编码=====" + charset);
		LogUtils.d(TAG, "doGetString()convertToString=响应报文=====" + sb.toString());
        return sb.toString();
    }
    
    /*
	 * 返回String格式的数据， post请求方式
	 */
	public static String doPostString(String postUrl,  Map<String, Object>  datas) 
			throws TimeoutException, Exception {
		// mapToParams produces form-encoded text, matching the application/x-www-form-urlencoded
		// type doPost sends. A null or empty map gives an empty string, for which doPost returns
		// null without making a request.
		return NetUtils.doPost(postUrl, mapToParams(datas));
	}
	
	/*
     * map转Post请求参数字符串
     */
    public static String mapToParams(Map<String, Object> map){
    	StringBuilder sb = new StringBuilder();
    	
    	// Keys and the toString form of values are URL-encoded as UTF-8. For example,
    	// {"a":1,"b":"x y"} gives "a=1&b=x+y", in the map's iteration order.
    	if (map != null && map.size() > 0) {
    		try {
    			Iterator<String> it = map.keySet().iterator();
    			while(it.hasNext()){
    				String key = it.next();
    				sb.append(URLEncoder.encode(key, "utf-8")).append("=")
    						.append(URLEncoder.encode(String.valueOf(map.get(key)), "utf-8")).append("&");
    			}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				LogUtils.e(TAG, "mapToJson()==map\u05ea\ufffd\ufffdJSON\ufffd\ucce3====" + e.toString());
			}
    		// Removes the '&' appended after the last pair.
    		sb.deleteCharAt(sb.length() - 1);
    	}
    	return sb.toString();
    }

	/*
	 * 返回String格式的数据， post请求方式
	 */
	@SuppressWarnings("deprecation")
	public static String doPost(String postUrl,  String params) 
			throws TimeoutException, NoSuchAlgorithmException,
			KeyManagementException, ConnectException, IOException {
		String result = null;
	    // Null or empty params return null before any network work. Exceptions are not caught in
	    // this method, so they reach the caller after finally closes whatever was opened.
	    if (TextUtils.isEmpty(params)) {
	        return null;
	    }
	    disableConnectionReuseIfNecessary();
	    LogUtils.d(TAG, "doInBackground()请求_报文====" + postUrl + "   " + params);
	    
	    StringBuilder sb = new StringBuilder();  
		HttpURLConnection connect = null;
		InputStream stream = null;
		BufferedReader reader = null;
        try {
            URL urls = new URL(postUrl);
            connect = (HttpURLConnection)urls.openConnection();

            connect.setReadTimeout(TIMEOUT);
            connect.setConnectTimeout(TIMEOUT);
            connect.setRequestMethod("POST");
            connect.setDoInput(true);
            connect.setDoOutput(true);

            connect.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connect.setDoOutput(true);
            connect.setDoInput(true); // 设置请求体是否输入/输出

            // connect() runs before getOutputStream, so the headers set above go out first. The
            // body uses the platform default charset, since getBytes() is called without one.
            connect.connect();
            OutputStream os = connect.getOutputStream();
            os.write(params.getBytes());
            os.flush();
            os.close();

            int responseCode = connect.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                connect.disconnect();
                return null;
            }

            stream = connect.getInputStream();
            
            reader = new BufferedReader(new InputStreamReader(stream, ENCODE_UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
	            sb.append(line);
	        }
            result = sb.toString();
        } finally {
            if (reader != null) {
				reader.close();
			}
            if (stream != null) {
            	stream.close();
            }
            if (connect != null) {
                connect.disconnect();
            }
        }
        return result;
	}
    
    /*
	 * 返回String格式的数据， post请求方式
	 */
	@SuppressWarnings("deprecation")
	public static String doPostUnique(String postUrl,  String params, String uniqueCode) 
			throws TimeoutException, NoSuchAlgorithmException,
			KeyManagementException, ConnectException, IOException {
		// Follows the same flow as doPost with three differences: no Content-Type header is set,
		// the body is encoded as UTF-8, and exceptions from the exchange are printed and leave the
		// result null. The close calls in finally can still throw IOException.
		String result = null;
	    if (TextUtils.isEmpty(params)) {
	        return null;
	    }
	    disableConnectionReuseIfNecessary();
	    LogUtils.d(TAG, "doInBackground()请求_报文====" + postUrl + "   " + params);
	    
	    StringBuilder sb = new StringBuilder();  
		HttpURLConnection connect = null;
		InputStream stream = null;
		BufferedReader reader = null;
        try {
            URL urls = new URL(postUrl);
            connect = (HttpURLConnection)urls.openConnection();

            connect.setReadTimeout(TIMEOUT);
            connect.setConnectTimeout(TIMEOUT);
            connect.setRequestMethod("POST");
            connect.setDoInput(true);
            connect.setDoOutput(true);

            connect.setDoOutput(true);
            connect.setDoInput(true); // 设置请求体是否输入/输出

            connect.connect();
            OutputStream os = connect.getOutputStream();
            os.write(params.getBytes(ENCODE_UTF_8));
            os.flush();
            os.close();

            int responseCode = connect.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                connect.disconnect();
                return null;
            }

            stream = connect.getInputStream();
            
            reader = new BufferedReader(new InputStreamReader(stream, ENCODE_UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
	            sb.append(line);
	        }
            result = sb.toString();
        } catch (Exception e) {
			e.printStackTrace();
		} finally {
            if (reader != null) {
				reader.close();
			}
            if (stream != null) {
            	stream.close();
            }
            if (connect != null) {
                connect.disconnect();
            }
        }
        return result;
	}
    
    /**
     * System.setProperty is process-wide, so on the affected versions keep-alive stays off for
     * every later HttpURLConnection, not just the caller's.
     */
    public static void disableConnectionReuseIfNecessary() {
        // Work around pre-Froyo bugs in HttpURLConnection.
        if (hasHttpConnectionBug()) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    public static boolean hasHttpConnectionBug() {
        // FROYO is API level 8, so this is true only on API 7 and below.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO;
    }
    
    /**
     * post 方式提交 直接返回string
     * @param url 地址
     * @param params 以json格式传输的提交的参数
     * @param isCode true直接返回响应报文, false按ISO-8859-1转为utf8后返回
     */
    public static String doHttpPost(String url, String params, boolean isCode) {
		// A null or empty url or params returns null without building a client.
		if (url == null || url.equals("") || params == null || params.equals("")) {
			return null;
		}
		try {
			BasicHttpParams httpParameters = new BasicHttpParams();
			// 设置连接超时和 Socket 超时
			HttpConnectionParams.setConnectionTimeout(httpParameters, 40000);
			// The socket read timeout reuses TIMEOUT (20000 ms), while the connect timeout above
			// is 40000 ms.
			HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT);
			
			HttpClient client = new DefaultHttpClient(httpParameters);
	        HttpPost post = new HttpPost(url);
			post.addHeader("Content-Type", "application/json");
			LogUtils.d(TAG, "doHttpPost()请求报文="+params);
			post.setEntity(new StringEntity(params, "UTF-8"));
			// 获取HttpResponse实例
	        HttpResponse httpResponse = client.execute(post);
	        // 判断是够请求成功
	        if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
	        	// 获取返回的String对象
	            String result = EntityUtils.toString(httpResponse.getEntity());
	            // When no charset is declared, EntityUtils.toString decodes as ISO-8859-1.
	            // Re-encoding as ISO-8859-1 recovers the raw bytes, which are then decoded as
	            // UTF-8. For example, bytes C3 A9 first read as two Latin-1 characters become a
	            // single é.
	            if (isCode) {
					LogUtils.d(TAG, "doHttpPost()响应报文="+result);
					return result;
				} else {
	            	result = new String(result.getBytes("ISO-8859-1"),"utf8");
	            	LogUtils.d(TAG, "doHttpPost()响应报文=ISO-8859-1="+result);
	            	return result;
				}
	        }
		} catch (Exception e) {
			// Any failure, including timeouts and encoding errors, is printed and leaves the
			// method returning null.
			e.printStackTrace();
		}
		return null;
    }

	/**
	 * 通过url打开浏览器
	 * @param context
	 * @param url
	 */
    public static void openUrl(Context context, String url) {
    	// ACTION_VIEW lets the system choose a handler for the URI's scheme. If no activity
    	// matches, startActivity throws ActivityNotFoundException.
    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	Uri content_url = Uri.parse(url);
    	intent.setData(content_url);
    	context.startActivity(intent);
    }
}
