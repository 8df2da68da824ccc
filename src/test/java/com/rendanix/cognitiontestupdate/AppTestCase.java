/*
 * Base class for the Robolectric screen tests. Before each test it starts the shared backend stub
 * once, points the app's base URLs at it and clears the app's static state. The helpers then drive
 * the app: call() sends a raw service call through PhalApiClient, signUp() creates and logs in an
 * account, and replying() and noReply() give base URLs that fail in set ways. The waiting helpers
 * run the main looper until a condition holds and no PhalApiClient call is still running. Tests
 * may change HttpGetConstast.BASE_URL freely, because the next freshStart resets it.
 */
package com.rendanix.cognitiontestupdate;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rendanix.cognition.app.App;
import com.rendanix.cognition.https.Constant;
import com.rendanix.cognition.https.HttpGetConstast;
import com.rendanix.cognition.https.net.phalapi.sdk.PhalApiClient;
import com.rendanix.cognition.utils.ToastTool;
import com.rendanix.stub.BackendStub;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each screen test under Robolectric against the backend stub, with the app's static state as
 * a fresh start leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * The password every account from signUp is registered with.
     */
    static final String PASSWORD = "pw123456";
    /**
     * Created once and kept for the whole run, shared by all the test classes.
     */
    static BackendStub stub;
    /**
     * Maps a reply body to the base URL of a server that always answers with it, so each distinct
     * body starts only one server.
     */
    private static final Map<String, String> replying = new HashMap<String, String>();
    /**
     * Counts accounts so that every newPhone is unique within a run.
     */
    private static int accounts;

    @Before
    public void freshStart() throws Exception {
        if (stub == null) {
            stub = new BackendStub();
            stub.start(0);
        }
        // Repeated before every test, because tests point BASE_URL elsewhere and leave it there.
        pointAppAt(stub.baseUrl());
        App.openActivity.clear();
        // Resets each static, non-final String of App. The fields uid and username, and any field
        // whose name ends in _code, become null; every other one becomes the empty string. So each
        // test starts with App.uid null and App.nickname empty.
        for (Field field : App.class.getDeclaredFields()) {
            if (field.getType() == String.class && Modifier.isStatic(field.getModifiers())
                    && !Modifier.isFinal(field.getModifiers())) {
                field.set(null, field.getName().matches("uid|username|.*_code") ? null : "");
            }
        }
        // These ToastTool statics are private, hence setAccessible; setting them to null keeps
        // objects from an earlier test's activity from carrying over.
        for (String name : new String[]{"toast", "customToast", "overlay", "inflater"}) {
            Field field = ToastTool.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Points the settings that the app names as fixed addresses at the backend stub. */
    static void pointAppAt(String base) {
        HttpGetConstast.BASE_URL = base;
        Constant.SERVICE_AGREEMENT_URL = base + "/naoyucheshiAPP/fw.html";
        Constant.PRIVACY_POLICY_URL = base + "/naoyucheshiAPP/ys.html";
    }

    /** A base URL whose service calls get no reply body, as a timed-out request gives none. */
    static String noReply() {
        return stub.baseUrl() + "/gone";
    }

    /** A base URL whose service calls all get a reply that is not JSON. */
    static String garbledReplies() throws IOException {
        return replying("<html>busy</html>");
    }

    /** A base URL whose service calls all get this reply body. */
    static String replying(String reply) throws IOException {
        if (!replying.containsKey(reply)) {
            // Port 0 lets the system pick a free loopback port. The server is never stopped, and
            // it serves every later test that asks for the same body.
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                // Every path and method gets status 200 with this body, so PhalApiClient returns
                // it and only the parser can fail.
                byte[] body = reply.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
            replying.put(reply, "http://127.0.0.1:" + server.getAddress().getPort());
        }
        return replying.get(reply);
    }

    /**
     * Clicks the button with the app's service calls pointed at base, then checks that the screen
     * stops its loading view and shows the message.
     */
    static void assertFailureShown(Activity activity, String base, int message, int button) throws InterruptedException {
        // Not restored here; freshStart resets it for the next test.
        HttpGetConstast.BASE_URL = base;
        activity.findViewById(button).performClick();
        // Checked straight after the click, before the looper runs, so this shows that loading
        // begins before any reply is handled.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_content).getVisibility());
        waitForToast(activity.getString(message));
        assertEquals(View.GONE, activity.findViewById(R.id.rl_content).getVisibility());
    }

    /** Opens the screen, whose load then fails, and checks that it stops loading and shows the message. */
    static void loadFails(Class<? extends Activity> type, int message) throws InterruptedException {
        // Drops earlier toasts, so a toast from a previous step cannot satisfy the wait.
        ShadowToast.reset();
        Activity screen = Robolectric.buildActivity(type).setup().get();
        waitForToast(screen.getString(message));
        assertEquals(View.GONE, screen.findViewById(R.id.rl_content).getVisibility());
    }

    static String newPhone() {
        // The fourth call gives 1390000 followed by 0004; after 9999 the number grows to five
        // digits.
        return String.format("1390000%04d", ++accounts);
    }

    /** Sends one service call through the app's client and returns the reply. */
    static JSONObject call(String service, String... namesAndValues) {
        // Adds the slash between the base URL and the service, which PhalApiClient does not
        // insert.
        PhalApiClient client = PhalApiClient.create().withHost(HttpGetConstast.BASE_URL + "/").withService(service);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            // Values are encoded here because the client sends them as given; names are not
            // encoded, and an odd count of arguments fails on the missing value.
            client.withParams(namesAndValues[i], URLEncoder.encode(namesAndValues[i + 1]));
        }
        String[] reply = new String[1];
        // The parser only stores the raw text in an array the lambda can write to and returns
        // null. So request() returns null, and the reply is parsed below instead.
        client.withParser(text -> {
            reply[0] = text;
            return null;
        }).request();
        return JSON.parseObject(reply[0]);
    }

    /** Registers an account (email phone@example.com) and logs it in as LoginActivity does. */
    static String signUp(String nickname) {
        String phone = newPhone();
        JSONObject data = call("api.php/Users/register", "username", phone, "password", PASSWORD,
                "repassword", PASSWORD, "email", phone + "@example.com", "nickname", nickname).getJSONObject("data");
        // Copies the registration reply into App as a login would, so screens opened next see a
        // logged-in user.
        App.uid = data.getString("uid");
        App.nickname = data.getString("nickname");
        App.head_image = data.getString("head_image");
        return phone;
    }

    /**
     * Loads a web test page as the WebView would and submits its form as a browser does; returns
     * where the stub then sends the browser.
     */
    static String submitTestPage(String pageUrl, String score, String medicalResult) throws Exception {
        String html;
        try (InputStream in = new URL(pageUrl).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Matches only a form tag with method before action, both in double quotes; a page written
        // any other way fails the assert.
        Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"").matcher(html);
        assertTrue(action.find());
        // The score is sent as given while medical_result is encoded; the hidden fields follow,
        // unencoded and in page order.
        StringBuilder form = new StringBuilder("score=" + score + "&medical_result=" + URLEncoder.encode(medicalResult, "UTF-8"));
        Matcher hidden = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(html);
        while (hidden.find()) {
            form.append('&').append(hidden.group(1)).append('=').append(hidden.group(2));
        }
        // Resolves the action against the page URL, so a relative action posts to the same host.
        HttpURLConnection post = (HttpURLConnection) new URL(new URL(pageUrl), action.group(1)).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        post.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        assertEquals(302, post.getResponseCode());
        return post.getHeaderField("Location");
    }

    /**
     * Runs the main looper until the condition holds and no service call of the app is still
     * answering on a worker thread, then once more for what that call posted.
     */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 15 seconds, polling every 20 ms with real sleeps so that worker threads
        // can progress.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // A true condition alone is not enough: a call still running on another thread would
            // post its result later. So once that call ends, the looper is idled one more time.
            if (condition.getAsBoolean() && !requestInFlight()) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    private static boolean requestInFlight() {
        // Looks at every live thread; a thread counts as busy while any frame on its stack belongs
        // to PhalApiClient.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(PhalApiClient.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Waits until the activity has started the target screen and returns its intent. */
    static Intent waitForStart(Activity from, Class<? extends Activity> target) throws InterruptedException {
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            // Drains started intents until one names the target, discarding any that come before
            // it. Once a match is found, the null start value stops further draining on later
            // polls.
            for (Intent next = found[0] == null ? shadowOf(from).getNextStartedActivity() : null; next != null;
                 next = shadowOf(from).getNextStartedActivity()) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(target.getName())) {
                    found[0] = next;
                    break;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static void waitForToast(String text) throws InterruptedException {
        idleUntil(() -> text.equals(lastToast()));
    }

    static String lastToast() {
        // Null when no toast was shown, which the equals in waitForToast treats as no match.
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }
}
