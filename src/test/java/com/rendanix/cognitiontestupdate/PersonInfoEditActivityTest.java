/*
 * Drives the profile editor: fields are typed, radio buttons checked, list dialogs picked and the
 * form saved. Stored values are then read back through the profile screen, a second editor and the
 * API. The static helpers are shared: openEdit waits for the first profile load, pick chooses an
 * item in the newest dialog, and saveAndWait submits and waits for the success toast. Picking item
 * i of a list stores code i+1; the risk test shows drink item 4 saved as 5.
 */
package com.rendanix.cognitiontestupdate;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PersonInfoEditActivityTest extends AppTestCase {
    /**
     * PICKERS and SECOND_LABELS are parallel arrays. SECOND_LABELS[i] is what row PICKERS[i] shows
     * after item 1 of its dialog is picked, so both must keep the same order and length.
     */
    static final int[] PICKERS = {R.id.tv_blood_press_value, R.id.tv_age_group_value, R.id.tv_blood_type_value,
            R.id.tv_education_value, R.id.tv_fbg_value, R.id.tv_diabetic_retinopathy_value, R.id.tv_triglyceride_value,
            R.id.tv_cholesterol_value, R.id.tv_ldl_value, R.id.tv_smoke_more_value, R.id.tv_drink_value,
            R.id.tv_siesta_value, R.id.tv_total_sleep_time_at_night_value, R.id.tv_cannot_complete_iadl_value};
    static final String[] SECOND_LABELS = {"90-99/61-65", "40-49岁", "B", "初中", "4.1-5.0", "无", "高", "高", "高",
            "半包/日", "1次/周", "0.5小时", "6小时", "1"};

    /**
     * Returns only once rl_content is hidden and the name field holds App.nickname. Tests edit
     * fields only after this point.
     */
    static PersonInfoEditActivity openEdit(Intent intent) throws Exception {
        PersonInfoEditActivity edit = Robolectric.buildActivity(PersonInfoEditActivity.class, intent).setup().get();
        idleUntil(() -> edit.findViewById(R.id.rl_content).getVisibility() == View.GONE
                && text(edit, R.id.et_name).equals(com.rendanix.cognition.app.App.nickname));
        return edit;
    }

    /**
     * Expects the click to show an AlertDialog as the latest dialog. item is a zero-based position
     * in its list.
     */
    static void pick(PersonInfoEditActivity edit, int id, int item) {
        edit.findViewById(id).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(item);
    }

    static void saveAndWait(android.app.Activity edit) throws Exception {
        edit.findViewById(R.id.btn_edit).performClick();
        waitForToast("提交成功！");
    }

    @Test
    public void editedProfileIsSavedAndShownOnTheNextLoad() throws Exception {
        signUp("编辑前");
        PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        info.findViewById(R.id.ll_head).performClick();
        PersonInfoEditActivity edit = openEdit(waitForStart(info, PersonInfoEditActivity.class));
        assertEquals("编辑个人信息", text(edit, R.id.tvTitle));

        // The edits cover text fields, radio buttons and every picker. A fresh profile screen must
        // show them; for example, rb_diabetes_value_3 shows >10.0 and rb_weight_value_5 shows
        // 中度肥胖.
        type(edit, R.id.et_name, "编辑后");
        type(edit, R.id.et_age, "45");
        type(edit, R.id.et_job, "医生");
        type(edit, R.id.et_nation, "回族");
        type(edit, R.id.et_sleep_time_value, "6");
        ((RadioButton) edit.findViewById(R.id.rb_sex_female)).setChecked(true);
        ((RadioButton) edit.findViewById(R.id.rb_diabetes_yes)).setChecked(true);
        ((RadioButton) edit.findViewById(R.id.rb_diabetes_value_3)).setChecked(true);
        ((RadioButton) edit.findViewById(R.id.rb_weight_value_5)).setChecked(true);
        ((RadioButton) edit.findViewById(R.id.rb_tlhd_3)).setChecked(true);
        for (int id : PICKERS) {
            pick(edit, id, 1);
        }
        saveAndWait(edit);

        PersonInfoActivity next = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        // The new screen loads asynchronously. Waiting for the edited name means the other rows
        // are read from the saved profile.
        idleUntil(() -> text(next, R.id.tv_name).equals("编辑后"));
        assertEquals("女", text(next, R.id.tv_sex));
        assertEquals("45", text(next, R.id.tv_age));
        assertEquals("医生", text(next, R.id.tv_job));
        assertEquals("回族", text(next, R.id.tv_nation));
        assertEquals(">10.0", text(next, R.id.tv_diabetes));
        assertEquals("中度肥胖", text(next, R.id.tv_weight));
        assertEquals("重度", text(next, R.id.tv_tlhd));
        assertEquals("睡眠6个小时", text(next, R.id.tv_sleep_time_value));
        for (int i = 0; i < PICKERS.length; i++) {
            assertEquals(SECOND_LABELS[i], text(next, PICKERS[i]));
        }

        // Reopening the editor checks the reverse path: stored values must be restored into the
        // inputs, not only displayed.
        PersonInfoEditActivity again = openEdit(new Intent());
        assertEquals("45", text(again, R.id.et_age));
        assertEquals(true, ((RadioButton) again.findViewById(R.id.rb_weight_value_5)).isChecked());
        for (int i = 0; i < PICKERS.length; i++) {
            assertEquals(SECOND_LABELS[i], text(again, PICKERS[i]));
        }
    }

    @Test
    public void ageIsJudgedAsItReadsAfterTheEdit() throws Exception {
        signUp("年龄");
        PersonInfoEditActivity edit = openEdit(new Intent());
        EditText age = edit.findViewById(R.id.et_age);
        // Each edit is judged by the text it produces. 38 and then 149 are kept. Changing the
        // middle digit to make 159 is refused with a toast, and the text returns to 149. An
        // appended 岁 is dropped.
        age.setText("45");
        age.getText().replace(0, 2, "38");
        assertEquals("38", age.getText().toString());
        age.getText().replace(0, 2, "1");
        age.getText().append("49");
        assertEquals("149", age.getText().toString());
        age.getText().replace(1, 2, "5");
        assertEquals("你输入的年龄信息有误！", lastToast());
        assertEquals("149", age.getText().toString());
        age.getText().append("岁");
        assertEquals("149", age.getText().toString());
    }

    @Test
    public void riskAssessmentHidesTheBasicRowsAndSavesPicks() throws Exception {
        signUp("风险");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_fxpg).performClick();
        PersonInfoEditActivity edit = openEdit(waitForStart(main, PersonInfoEditActivity.class));
        assertEquals("风险评估", text(edit, R.id.tvTitle));
        // In risk mode the identity and diabetes rows are hidden. The nickname must still be saved
        // unchanged, as the check below confirms.
        for (int id : new int[]{R.id.ll_head, R.id.ll_info, R.id.ll_name, R.id.ll_age, R.id.ll_phone, R.id.ll_job,
                R.id.ll_area, R.id.ll_nation, R.id.ll_else, R.id.ll_diabetes, R.id.ll_diabetes_value}) {
            assertEquals(View.GONE, edit.findViewById(id).getVisibility());
        }
        // Item 4 of the drink list and item 6 of the fbg list must be stored as 5 and 7.
        pick(edit, R.id.tv_drink_value, 4);
        pick(edit, R.id.tv_fbg_value, 6);
        saveAndWait(edit);
        JSONObject data = call("api.php/Users/getUserData").getJSONObject("data");
        assertEquals("5", data.getString("drink"));
        assertEquals("7", data.getString("fbg"));
        assertEquals("风险", data.getString("nickname"));
    }

    @Test
    public void failedSaveKeepsTheLoadedValuesAndSaysSo() throws Exception {
        signUp("保存失败");
        PersonInfoEditActivity edit = openEdit(new Intent());
        pick(edit, R.id.tv_drink_value, 4);
        // After a save that gets no reply, App.drink must still be empty; the unsaved pick is not
        // written into it.
        assertFailureShown(edit, noReply(), R.string.error_time_out, R.id.btn_edit);
        assertEquals("", com.rendanix.cognition.app.App.drink);
    }

    @Test
    public void unsetWeightAndActivityGoBackAsCodes() throws Exception {
        signUp("未设置");
        // Weight and activity stored as 0 must be saved back as 0 when the form is submitted
        // without edits.
        call("api.php/Users/updateUserData", "weight", "0", "activity", "0");
        saveAndWait(openEdit(new Intent()));
        JSONObject data = call("api.php/Users/getUserData").getJSONObject("data");
        assertEquals("0", data.getString("weight"));
        assertEquals("0", data.getString("activity"));
    }
}
