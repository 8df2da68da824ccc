/*
 * Checks the consultation screen. It lists a user's submitted test results and opens search only
 * after the doctor password is entered. When its list cannot be read, it stops loading and shows a
 * message.
 */
package com.rendanix.cognitiontestupdate;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rendanix.cognition.app.App;
import com.rendanix.cognition.https.HttpGetConstast;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

public class ConsultationActivityTest extends AppTestCase {

    /**
     * Builds a fresh row view through the adapter, with no view to recycle, and reads one TextView
     * from it.
     */
    private static String row(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void enterPassword(ConsultationActivity consultation, String password) {
        consultation.findViewById(R.id.btnTitleRight).performClick();
        // The latest dialog is the password dialog that the title button just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edit_cm_psd)).setText(password);
        dialog.findViewById(R.id.dialog_button_submit).performClick();
    }

    @Test
    public void listsTheUsersResultsAndTheDoctorPasswordOpensSearch() throws Exception {
        signUp("会诊");
        // The pages differ only by type; two results are submitted through the stub's web form as
        // the WebView would submit them.
        String page = HttpGetConstast.BASE_URL + "/index.php?uid=" + App.uid + "&type=";
        submitTestPage(page + "1", "90", "");
        submitTestPage(page + "3", "62.5", "需复查");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_yshz).performClick();
        ConsultationActivity consultation = Robolectric.buildActivity(ConsultationActivity.class,
                waitForStart(main, ConsultationActivity.class)).setup().get();
        assertEquals("会诊的脑域测试汇总", text(consultation, R.id.ll_head_title));
        ListView list = consultation.findViewById(R.id.list_con);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("算术测试", row(list, 0, R.id.tvTestTitle));
        assertEquals("90", row(list, 0, R.id.tvTestScore));
        // An empty medical result shows nothing, while a non-empty one is shown in parentheses.
        assertEquals("", row(list, 0, R.id.tvTest));
        assertEquals("表情识别", row(list, 1, R.id.tvTestTitle));
        assertEquals("62.5", row(list, 1, R.id.tvTestScore));
        assertEquals("(需复查)", row(list, 1, R.id.tvTest));

        assertEquals("明细", text(consultation, R.id.btnTitleRight));
        enterPassword(consultation, "not-it");
        // A wrong password only shows the toast; the right one then starts SearchActivity.
        waitForToast("会诊密码错误");
        enterPassword(consultation, stub.doctorPassword);
        waitForStart(consultation, SearchActivity.class);
    }

    @Test
    public void missingOrGarbledListStopsLoadingAndSaysSo() throws Exception {
        // Both failures are checked in one test, and loadFails resets toasts between them.
        HttpGetConstast.BASE_URL = noReply();
        loadFails(ConsultationActivity.class, R.string.error_time_out);
        HttpGetConstast.BASE_URL = garbledReplies();
        loadFails(ConsultationActivity.class, R.string.error_json);
    }
}
