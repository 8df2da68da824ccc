/*
 * Checks the risk assessment screen. Choices picked in its dialogs are saved as numeric codes and
 * reload into their labels, while unset ones show the placeholder. Codes the screen does not show
 * survive repeated saves.
 */
package com.rendanix.cognitiontestupdate;

import android.app.AlertDialog;
import android.view.View;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FxpgActivityTest extends AppTestCase {

    /**
     * Returns only once the loading view is gone, which means the user data has been loaded into
     * the screen.
     */
    private static FxpgActivity open() throws Exception {
        FxpgActivity fxpg = Robolectric.buildActivity(FxpgActivity.class).setup().get();
        idleUntil(() -> fxpg.findViewById(R.id.rl_content).getVisibility() == View.GONE);
        return fxpg;
    }

    @Test
    public void picksAreSavedAndUnpickedRowsReloadBlank() throws Exception {
        signUp("老评估");
        // Sets a code straight on the server, so the screen must show it from its initial load.
        call("api.php/Users/updateUserData", "education", "5");
        FxpgActivity fxpg = open();
        assertEquals("风险评估", text(fxpg, R.id.tvTitle));
        assertEquals("本科", text(fxpg, R.id.tv_education_value));

        fxpg.findViewById(R.id.tv_siesta_value).performClick();
        // Item indexes map to codes one higher: index 3 saves 4, and index 1 below saves 2.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
        fxpg.findViewById(R.id.tv_ldl_value).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        fxpg.findViewById(R.id.btn_edit).performClick();
        waitForToast("提交成功！");

        JSONObject data = call("api.php/Users/getUserData").getJSONObject("data");
        assertEquals("4", data.getString("siesta"));
        assertEquals("2", data.getString("ldl"));
        assertEquals("5", data.getString("education"));
        // A field that was never set reads back as 0 and reloads as the placeholder text.
        assertEquals("0", data.getString("drink"));

        FxpgActivity again = open();
        assertEquals("2小时", text(again, R.id.tv_siesta_value));
        assertEquals("高", text(again, R.id.tv_ldl_value));
        assertEquals("请选择", text(again, R.id.tv_drink_value));
    }

    @Test
    public void codesThisScreenDoesNotEditSurviveTwoSaves() throws Exception {
        signUp("两次保存");
        call("api.php/Users/updateUserData", "mellitus", "2", "weight", "3", "activity", "1",
                "hypertension", "4", "sleep_time", "7");
        FxpgActivity fxpg = open();
        fxpg.findViewById(R.id.btn_edit).performClick();
        waitForToast("提交成功！");
        // The last toast already has the success text, so without this reset the second wait would
        // pass at once.
        ShadowToast.reset();
        fxpg.findViewById(R.id.btn_edit).performClick();
        waitForToast("提交成功！");
        // These codes were set directly before the screen loaded; two saves must leave them
        // unchanged.
        JSONObject data = call("api.php/Users/getUserData").getJSONObject("data");
        assertEquals("2", data.getString("mellitus"));
        assertEquals("3", data.getString("weight"));
        assertEquals("1", data.getString("activity"));
        assertEquals("4", data.getString("hypertension"));
        assertEquals("7", data.getString("sleep_time"));
    }

    @Test
    public void failedSaveSaysSo() throws Exception {
        signUp("评估失败");
        assertFailureShown(open(), noReply(), R.string.error_time_out, R.id.btn_edit);
    }
}
