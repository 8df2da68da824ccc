/*
 * Calls NetmonitorManager's login and register entry points directly, passing a live activity as
 * both context and callback. Outcomes are checked through toasts and started activities. Success
 * must reach MainActivity, going through RegisterSuccessActivity for sign-up, and each kind of
 * failure must show its own string resource.
 */
package com.rendanix.cognitiontestupdate;

import android.content.Context;
import android.net.ConnectivityManager;

import com.rendanix.cognition.https.HttpGetConstast;
import com.rendanix.cognition.https.NetmonitorManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.ServerSocket;

import static org.robolectric.Shadows.shadowOf;

public class NetmonitorManagerTest extends AppTestCase {

    @Test
    public void jsonLoginReachesLoginActivity() throws Exception {
        String phone = signUp("接口登录");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A wrong password shows the server's message as a toast. The second call, with the right
        // password, must open MainActivity.
        NetmonitorManager.loginApp(login, phone, "wrong", login);
        waitForToast("用户名或密码错误");
        NetmonitorManager.loginApp(login, phone, PASSWORD, login);
        waitForStart(login, MainActivity.class);
    }

    @Test
    public void jsonRegisterOpensSuccessThenMain() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        NetmonitorManager.register(register, newPhone(), PASSWORD, PASSWORD, "json@example.com", "接口注册", register);
        RegisterSuccessActivity success = Robolectric.buildActivity(RegisterSuccessActivity.class,
                waitForStart(register, RegisterSuccessActivity.class)).setup().get();
        success.findViewById(R.id.btn_go_main).performClick();
        waitForStart(success, MainActivity.class);
    }

    @Test
    public void failuresShowTheirErrorTexts() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Pointing BASE_URL at an HTML page with a trailing ? turns the API path into a query
        // string. The reply is then not JSON, which gives error_json.
        HttpGetConstast.BASE_URL = stub.baseUrl() + "/naoyucheshiAPP/fw.html?";
        NetmonitorManager.loginApp(login, "13900000000", PASSWORD, login);
        waitForToast(login.getString(R.string.error_json));

        // Binding port 0 takes a free port, and closing the socket leaves nothing listening there.
        // The connection is refused, which gives error_url_service.
        try (ServerSocket closed = new ServerSocket(0)) {
            HttpGetConstast.BASE_URL = "http://127.0.0.1:" + closed.getLocalPort();
        }
        NetmonitorManager.loginApp(login, "13900000000", PASSWORD, login);
        waitForToast(login.getString(R.string.error_url_service));

        ConnectivityManager connectivity = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the register call must stop with error_nonet_again.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        NetmonitorManager.register(login, newPhone(), PASSWORD, PASSWORD, "x@example.com", "x", login);
        waitForToast(login.getString(R.string.error_nonet_again));
    }
}
