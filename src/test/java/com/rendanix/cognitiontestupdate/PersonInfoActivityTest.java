/*
 * Covers the profile screen reached from the home head image, plus the feedback and password
 * screens it opens. Profiles are written through the API, and each screen is built from the Intent
 * its launcher started, so shown and saved data are checked end to end. assertFailureShown pairs a
 * failing reply source (noReply, garbledReplies or replying) with the error text a given control
 * must then show.
 */
package com.rendanix.cognitiontestupdate;

import android.content.Intent;

import com.rendanix.cognition.https.HttpGetConstast;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonInfoActivityTest extends AppTestCase {

    /**
     * Opens the profile the way a user does, from MainActivity's head image. A non-empty
     * sleep-time row is taken as the sign that the profile has loaded.
     */
    private PersonInfoActivity openPersonInfo() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_head).performClick();
        Intent intent = waitForStart(main, PersonInfoActivity.class);
        PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class, intent).setup().get();
        idleUntil(() -> !text(info, R.id.tv_sleep_time_value).isEmpty());
        return info;
    }

    @Test
    public void rowsShowTheProfileWithTheirLabels() throws Exception {
        String phone = signUp("资料");
        // These stored codes must render as fixed labels. For example, sex 1 shows 女, weight 3
        // shows 过重 and hypertension 9 shows >180/110, and the three region codes join into one
        // province-city-district string.
        call("api.php/Users/updateUserData", "sex", "1", "age", "66", "job", "教师", "nation", "汉族",
                "province_code", "320000", "city_code", "320100", "area_code", "320102", "mellitus", "2",
                "weight", "3", "activity", "2", "sleep_time", "7", "age_group", "3", "hypertension", "9",
                "cannot_complete_iadl", "4", "smoke", "2");
        PersonInfoActivity info = openPersonInfo();
        assertEquals("资料", text(info, R.id.tv_name));
        assertEquals(phone, text(info, R.id.tv_phone));
        assertEquals("女", text(info, R.id.tv_sex));
        assertEquals("66", text(info, R.id.tv_age));
        assertEquals("江苏省南京市玄武区", text(info, R.id.tv_area));
        assertEquals("7.0-10.0", text(info, R.id.tv_diabetes));
        assertEquals("过重", text(info, R.id.tv_weight));
        assertEquals("中度", text(info, R.id.tv_tlhd));
        // sleep_time is shown inside a sentence: 7 becomes 睡眠7个小时.
        assertEquals("睡眠7个小时", text(info, R.id.tv_sleep_time_value));
        assertEquals("50-59岁", text(info, R.id.tv_age_group_value));
        assertEquals(">180/110", text(info, R.id.tv_blood_press_value));
        assertEquals("3项以上", text(info, R.id.tv_cannot_complete_iadl_value));
        assertEquals("半包/日", text(info, R.id.tv_smoke_more_value));
    }

    @Test
    public void updateCheckThenLogOut() throws Exception {
        signUp("注销");
        PersonInfoActivity info = openPersonInfo();
        info.findViewById(R.id.ll_update).performClick();
        // Against the default server, the update check reports the current version as the latest.
        waitForToast("当前已是最新版本！");
        info.findViewById(R.id.btn_personinfo_exit).performClick();
        waitForStart(info, LoginActivity.class);
        assertTrue(info.isFinishing());
        // After logout the old session must stop working. The profile call is repeated while
        // idling until it no longer returns code 0.
        idleUntil(() -> call("api.php/Users/getUserData").getIntValue("code") != 0);
    }

    @Test
    public void feedbackIsSentAndTheScreenCloses() throws Exception {
        signUp("反馈");
        PersonInfoActivity info = openPersonInfo();
        info.findViewById(R.id.ll_suggest).performClick();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
                waitForStart(info, FeedbackActivity.class)).setup().get();
        assertEquals("意见反馈", text(feedback, R.id.tvTitle));
        // An empty submission is refused first. The second submit, with text, must succeed and
        // close the screen.
        feedback.findViewById(R.id.btn_submit).performClick();
        waitForToast("反馈内容不能为空");
        type(feedback, R.id.et_suggest, "测试题目很好");
        feedback.findViewById(R.id.btn_submit).performClick();
        waitForToast("提交成功！");
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void changePasswordOpensSuccessOnlyForEqualPasswords() throws Exception {
        String phone = signUp("改密");
        PersonInfoActivity info = openPersonInfo();
        info.findViewById(R.id.ll_modify_psd).performClick();
        PersonInfoMPActivity modify = Robolectric.buildActivity(PersonInfoMPActivity.class,
                waitForStart(info, PersonInfoMPActivity.class)).setup().get();
        // Mismatched entries give a toast. Once the confirmation is corrected, the submit opens
        // ModifyPsdSuccessActivity.
        type(modify, R.id.et_psd, "changed1");
        type(modify, R.id.et_confirm_psd, "changed2");
        modify.findViewById(R.id.btn_modify_psd_submit).performClick();
        waitForToast("两次输入的密码不一致");
        type(modify, R.id.et_confirm_psd, "changed1");
        modify.findViewById(R.id.btn_modify_psd_submit).performClick();
        waitForStart(modify, ModifyPsdSuccessActivity.class);
        // The new password must log in with code 0, and the old one must no longer do so.
        assertEquals(0, call("api.php/Users/login", "username", phone, "password", "changed1").getIntValue("code"));
        assertNotEquals(0, call("api.php/Users/login", "username", phone, "password", PASSWORD).getIntValue("code"));
    }

    @Test
    public void failedPasswordChangeRepliesStopLoadingAndSaySo() throws Exception {
        PersonInfoMPActivity modify = Robolectric.buildActivity(PersonInfoMPActivity.class).setup().get();
        // A missing reply and a garbled reply must show different texts: error_time_out and
        // error_json.
        assertFailureShown(modify, noReply(), R.string.error_time_out, R.id.btn_modify_psd_submit);
        assertFailureShown(modify, garbledReplies(), R.string.error_json, R.id.btn_modify_psd_submit);
    }

    @Test
    public void noFeedbackReplyStopsLoadingAndSaysSo() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        type(feedback, R.id.et_suggest, "测试题目很好");
        assertFailureShown(feedback, noReply(), R.string.error_time_out, R.id.btn_submit);
    }

    @Test
    public void failedLogoutStaysAndSaysSo() throws Exception {
        signUp("注销失败");
        PersonInfoActivity info = openPersonInfo();
        assertFailureShown(info, noReply(), R.string.error_time_out, R.id.btn_personinfo_exit);
        // A failed logout must not start LoginActivity.
        assertNull(shadowOf(info).getNextStartedActivity());
    }

    @Test
    public void updateCheckNamesANewerVersionAndFailures() throws Exception {
        signUp("版本");
        PersonInfoActivity info = openPersonInfo();
        // replying serves this fixed body, and its version 2.0 must be named in the toast. The
        // same control is then checked on the time-out path.
        HttpGetConstast.BASE_URL = replying("{\"code\":0,\"msg\":\"ok\",\"data\":{\"version\":\"2.0\"}}");
        info.findViewById(R.id.ll_update).performClick();
        waitForToast("发现新版本：2.0");
        assertFailureShown(info, noReply(), R.string.error_time_out, R.id.ll_update);
    }
}
