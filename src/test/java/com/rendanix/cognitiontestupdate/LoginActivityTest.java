/*
 * Checks the login screen. It is the launcher activity and refills saved credentials, and it
 * refuses to log in until the policy box is ticked. It logs a registered user in and saves the
 * account, and on failure it shows the server's message or a timeout message.
 */
package com.rendanix.cognitiontestupdate;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.CheckBox;

import com.rendanix.cognition.app.App;
import com.rendanix.cognition.utils.ShareManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class LoginActivityTest extends AppTestCase {

    /**
     * Fills both fields, sets the agreement box and clicks login, without waiting for anything.
     */
    private LoginActivity loginAs(String username, String password, boolean agree) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_name, username);
        type(login, R.id.et_psd, password);
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(agree);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void startShowsLoginWithSavedCredentials() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // The app's Application is the App class, and it is also what App.getInstance returns.
        assertSame(RuntimeEnvironment.getApplication(), App.getInstance());
        // Saved under the keys that LoginActivity reads back into its fields.
        ShareManager.setValue(RuntimeEnvironment.getApplication(), "username", "13800000000");
        ShareManager.setValue(RuntimeEnvironment.getApplication(), "psd", "secret");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        // The first activity answering the launcher intent must be LoginActivity.
        assertEquals(LoginActivity.class.getName(), launchers.get(0).activityInfo.name);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertEquals("13800000000", text(login, R.id.et_name));
        assertEquals("secret", text(login, R.id.et_psd));
    }

    @Test
    public void loginWithoutAgreementOnlyAsksToAgree() {
        LoginActivity login = loginAs("13800000000", "secret", false);
        assertEquals(login.getString(R.string.string_please_agree_policy), lastToast());
        // Loading never started, because the agreement check stops the login first.
        assertEquals(View.GONE, login.findViewById(R.id.rl_content).getVisibility());
    }

    @Test
    public void loginOpensMainAndSavesTheAccount() throws Exception {
        String phone = signUp("小王");
        String uid = App.uid;
        // Cleared so that the later check proves the login itself set uid.
        App.uid = null;
        // A fresh cookie store for this login, as in the reset flow test.
        CookieHandler.setDefault(new CookieManager());
        LoginActivity login = loginAs(phone, PASSWORD, true);
        waitForStart(login, MainActivity.class);
        assertEquals(uid, App.uid);
        assertEquals("小王", App.nickname);
        assertEquals(phone, ShareManager.getValue(login, "username"));
        assertEquals(PASSWORD, ShareManager.getValue(login, "psd"));
        // Login closes itself after starting the main screen.
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() throws Exception {
        String phone = signUp("小李");
        LoginActivity login = loginAs(phone, "wrong", true);
        // The toast shows the message text from the server reply.
        waitForToast("用户名或密码错误");
        assertEquals(View.GONE, login.findViewById(R.id.rl_content).getVisibility());
    }

    @Test
    public void noReplyStopsLoadingAndSaysSo() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The password stays empty, yet the call still goes out, since the loading view must show
        // right after the click.
        type(login, R.id.et_name, "13800000000");
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        assertFailureShown(login, noReply(), R.string.error_time_out, R.id.btn_login);
    }
}
