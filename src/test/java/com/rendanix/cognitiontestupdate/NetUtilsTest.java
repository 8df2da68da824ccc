/*
 * Exercises the static NetUtils HTTP helpers and connectivity checks, using the local stub server
 * and Robolectric's ConnectivityManager shadow. Each GET and POST helper is called with a page
 * that exists and with one that does not, pinning that a non-200 reply yields null. POST bodies
 * are checked by reading back the fields the server echoes. The connectivity test switches
 * NetworkInfo entries step by step to fix the order in which Wi-Fi and mobile are consulted.
 */
package com.rendanix.cognitiontestupdate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSON;
import com.rendanix.cognition.https.NetUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NetUtilsTest extends AppTestCase {

    @Test
    public void helpersReturnTheReplyBodyOrNullOffA200() throws Exception {
        // The stub serves fw.html, whose text contains 服务协议. missing.html does not exist, so every
        // helper given it must return null.
        String page = stub.baseUrl() + "/naoyucheshiAPP/fw.html";
        String missing = stub.baseUrl() + "/missing.html";
        assertTrue(NetUtils.doGetString(page, "utf-8").contains("服务协议"));
        assertNull(NetUtils.doGetString(missing, "utf-8"));
        assertTrue(NetUtils.doGetStringQanz(page, "utf-8").contains("服务协议"));
        assertNull(NetUtils.doGetStringQanz(missing, "utf-8"));
        // doGetStream returns an open stream that the caller must close, hence the
        // try-with-resources.
        try (InputStream in = NetUtils.doGetStream(page)) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("服务协议"));
        }
        assertNull(NetUtils.doGetStream(missing));

        // The login calls need a registered account, so the JSON body is built by hand from the
        // phone returned by signUp and the shared PASSWORD.
        String phone = signUp("助手");
        String login = stub.baseUrl() + "/api.php/Users/login";
        String json = "{\"username\":\"" + phone + "\",\"password\":\"" + PASSWORD + "\"}";
        // doPostStringQanz and doHttpPost with true both send the JSON body. In the reply, code 0
        // means the login was accepted.
        assertEquals("助手", JSON.parseObject(NetUtils.doPostStringQanz(login, json)).getJSONObject("data").getString("nickname"));
        assertEquals(0, JSON.parseObject(NetUtils.doHttpPost(login, json, true)).getIntValue("code"));
        assertNull(NetUtils.doHttpPost(missing, json, true));

        // doPostString takes a form map. Province 110000 must list 北京市 first, and an empty map
        // must give null, the same result as a failed request.
        Map<String, Object> form = new LinkedHashMap<String, Object>();
        form.put("province_code", "110000");
        assertEquals("北京市", JSON.parseObject(NetUtils.doPostString(stub.baseUrl() + "/api.php/Region/getCity", form))
                .getJSONArray("data").getJSONObject(0).getString("city_name"));
        assertNull(NetUtils.doPostString(stub.baseUrl() + "/api.php/Region/getCity", new LinkedHashMap<String, Object>()));
    }

    @Test
    public void postedBodiesKeepChineseTextAndReservedCharacters() throws Exception {
        String register = stub.baseUrl() + "/api.php/Users/register";
        String json = "{\"username\":\"" + newPhone() + "\",\"password\":\"" + PASSWORD + "\",\"repassword\":\""
                + PASSWORD + "\",\"email\":\"a@example.com\",\"nickname\":\"中文名\"}";
        // The Chinese nickname sent in a JSON body must come back unchanged from the server.
        assertEquals("中文名", JSON.parseObject(NetUtils.doHttpPost(register, json, true)).getJSONObject("data").getString("nickname"));

        Map<String, Object> form = new LinkedHashMap<String, Object>();
        form.put("username", newPhone());
        form.put("password", PASSWORD);
        form.put("repassword", PASSWORD);
        form.put("email", "b@example.com");
        // Unencoded '&', '=' and spaces would split or corrupt a form field, so the echoed
        // nickname must match exactly.
        form.put("nickname", "小明&小红 = 好友");
        assertEquals("小明&小红 = 好友", JSON.parseObject(NetUtils.doPostString(register, form)).getJSONObject("data").getString("nickname"));
    }

    @Test
    public void connectionStatePrefersWifiThenMobile() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo wifiOff = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        // With both types connected, Wi-Fi wins. After Wi-Fi disconnects, mobile is reported. With
        // mobile removed too, the state is none.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        assertEquals(NetUtils.STATE_CONNECT_WIFI, NetUtils.getNetConnectState(context));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiOff);
        assertEquals(NetUtils.STATE_CONNECT_MOBILE, NetUtils.getNetConnectState(context));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertEquals(NetUtils.STATE_CONNECT_NONE, NetUtils.getNetConnectState(context));
        // isConnected is still true even though the state above is none, because the active
        // network info was left in place. Only clearing it makes isConnected false.
        assertTrue(NetUtils.isConnected(context));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(false, NetUtils.isConnected(context));
    }
}
