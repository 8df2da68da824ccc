/*
 * Walks the password reset flow from login through verification, new password and the success
 * screen, then logs in with the new password. It also checks that a mismatched identity is refused
 * and that failed calls stop loading and show a message.
 */
package com.rendanix.cognitiontestupdate;

import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.CookieHandler;
import java.net.CookieManager;

import static org.junit.Assert.assertEquals;

public class ForgetPsdActivityTest extends AppTestCase {

    @Test
    public void verifiedUserSetsANewPasswordAndLogsInWithIt() throws Exception {
        String phone = signUp("忘记密码");
        // A fresh default cookie store lets HttpURLConnection send back cookies from earlier
        // replies in this flow, and it starts with none from other tests.
        CookieHandler.setDefault(new CookieManager());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget_psd).performClick();
        Intent intent = waitForStart(login, ForgetPsdActivity.class);

        ForgetPsdActivity forget = Robolectric.buildActivity(ForgetPsdActivity.class, intent).setup().get();
        type(forget, R.id.et_user_name, phone);
        // Must match the nickname given to signUp and the email it registered.
        type(forget, R.id.et_name, "忘记密码");
        type(forget, R.id.et_mail, phone + "@example.com");
        forget.findViewById(R.id.btn_forget_psd_submit).performClick();
        // Each screen is built from the intent the previous one started, so extras pass along as
        // they do in the app.
        intent = waitForStart(forget, ModifyPsdActivity.class);

        ModifyPsdActivity modify = Robolectric.buildActivity(ModifyPsdActivity.class, intent).setup().get();
        type(modify, R.id.et_psd, "newpass1");
        type(modify, R.id.et_confirm_psd, "newpass1");
        modify.findViewById(R.id.btn_modify_psd_submit).performClick();
        intent = waitForStart(modify, ModifyPsdSuccessActivity.class);

        ModifyPsdSuccessActivity success = Robolectric.buildActivity(ModifyPsdSuccessActivity.class, intent).setup().get();
        success.findViewById(R.id.btn_go_main).performClick();
        waitForStart(success, MainActivity.class);

        // A new login screen proves the new password works against the stub.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_name, phone);
        type(login, R.id.et_psd, "newpass1");
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        waitForStart(login, MainActivity.class);
    }

    @Test
    public void unmatchedUserDataIsRefused() throws Exception {
        String phone = signUp("真名");
        ForgetPsdActivity forget = Robolectric.buildActivity(ForgetPsdActivity.class).setup().get();
        type(forget, R.id.et_user_name, phone);
        // Only the name differs from the registered account.
        type(forget, R.id.et_name, "假名");
        type(forget, R.id.et_mail, phone + "@example.com");
        forget.findViewById(R.id.btn_forget_psd_submit).performClick();
        waitForToast("用户信息不匹配");
        // The screen stays open after the refusal.
        assertEquals(false, forget.isFinishing());
    }

    @Test
    public void failedRepliesStopLoadingAndSaySo() throws Exception {
        ForgetPsdActivity forget = Robolectric.buildActivity(ForgetPsdActivity.class).setup().get();
        // Each check repoints BASE_URL before clicking; ModifyPsd is run against both a missing
        // reply and a non-JSON reply.
        assertFailureShown(forget, noReply(), R.string.error_time_out, R.id.btn_forget_psd_submit);
        ModifyPsdActivity modify = Robolectric.buildActivity(ModifyPsdActivity.class).setup().get();
        assertFailureShown(modify, noReply(), R.string.error_time_out, R.id.btn_modify_psd_submit);
        assertFailureShown(modify, garbledReplies(), R.string.error_json, R.id.btn_modify_psd_submit);
    }
}
