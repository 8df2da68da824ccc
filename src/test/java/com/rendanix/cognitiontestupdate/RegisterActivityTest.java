/*
 * Robolectric tests of the registration screen: the register helper fills and submits the form,
 * and each test then checks one outcome, which is a successful sign-up that opens the main screen,
 * a local refusal of a non-phone username, the server's refusal messages, or the failure shown
 * when no reply comes.
 */
package com.rendanix.cognitiontestupdate;

import android.view.View;

import com.rendanix.cognition.app.App;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class RegisterActivityTest extends AppTestCase {

    private RegisterActivity register(String username, String password, String confirm) {
        // The login screen is built and its register link clicked, but the RegisterActivity that
        // is filled in is always a fresh one built on its own.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_register).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.et_user_name, username);
        // The nickname and mail are fixed for every call, which is why registerOpensMain can
        // expect App.nickname to be exactly this text.
        type(register, R.id.et_name, "新用户");
        type(register, R.id.et_mail, "new@example.com");
        type(register, R.id.et_psd, password);
        type(register, R.id.et_confirm_psd, confirm);
        register.findViewById(R.id.btn_register).performClick();
        return register;
    }

    @Test
    public void registerOpensMain() throws Exception {
        String phone = newPhone();
        RegisterActivity register = register(phone, PASSWORD, PASSWORD);
        waitForStart(register, MainActivity.class);
        assertNotNull(App.uid);
        assertEquals("新用户", App.nickname);
        // Logging in again with the same phone and password shows the account really exists on the
        // backend, not just in App's fields.
        assertEquals("ok", call("api.php/Users/login", "username", phone, "password", PASSWORD).getString("msg"));
    }

    @Test
    public void nonPhoneUsernameIsRefusedBeforeAnyRequest() {
        RegisterActivity register = register("alice", PASSWORD, PASSWORD);
        assertEquals("请输入手机号码！", lastToast());
        // The test takes rl_content staying GONE as the sign that no request was started after the
        // toast.
        assertEquals(View.GONE, register.findViewById(R.id.rl_content).getVisibility());
    }

    @Test
    public void takenNameAndUnequalPasswordsShowTheServerMessage() throws Exception {
        // signUp takes a phone first, so registering it again must give the taken-name message.
        String phone = signUp("老用户");
        register(phone, PASSWORD, PASSWORD);
        waitForToast("该用户名已被注册");
        // A new phone leaves the unequal confirmation as the only fault, and the expected text is
        // the server's, so the activity sends unequal passwords on rather than refusing them
        // itself.
        register(newPhone(), PASSWORD, "other");
        waitForToast("两次输入的密码不一致");
    }

    @Test
    public void noReplyStopsLoadingAndSaysSo() throws Exception {
        // Only the username is typed here, so the failure asserted below comes from the request
        // getting no reply, not from the form.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.et_user_name, newPhone());
        assertFailureShown(register, noReply(), R.string.error_time_out, R.id.btn_register);
    }
}
