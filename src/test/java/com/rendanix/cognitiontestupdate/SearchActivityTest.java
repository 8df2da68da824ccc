/*
 * Robolectric tests of the score search screen. pickToday accepts a date picker dialog and waits
 * for the field to leave its prompt text, and cell renders one row through the list's adapter. The
 * main test seeds eleven accounts with results, checks that both dates are required, then checks
 * the first page, the next page and a narrower name search. The last test checks the failure shown
 * when the search gets no reply.
 */
package com.rendanix.cognitiontestupdate;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rendanix.cognition.app.App;
import com.rendanix.cognition.https.HttpGetConstast;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;

public class SearchActivityTest extends AppTestCase {

    private static void pickToday(SearchActivity search, int id) throws Exception {
        search.findViewById(id).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The field shows a "请选择" prompt until a date is set, so this waits for the prompt to go
        // rather than for a particular date.
        idleUntil(() -> !text(search, id).contains("请选择"));
    }

    private static String cell(ListView list, int position, int id) {
        // Passing null as the reused view makes the adapter build a fresh row, so the text read
        // comes from the adapter's data and not from what is on screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void searchNeedsBothDatesThenPagesThroughTheResults() throws Exception {
        // The nanoTime suffix keeps accounts from other tests or runs from matching this name
        // search.
        String name = "检索" + System.nanoTime();
        for (int i = 0; i < 11; i++) {
            signUp(name + i);
            // Each of the eleven accounts gets a type 2 result of 50 + i, so account 0 scores 50
            // and account 10 scores 60.
            submitTestPage(HttpGetConstast.BASE_URL + "/index.php?type=2&uid=" + App.uid, String.valueOf(50 + i), "");
        }
        // App.uid still holds the last account signed up, so only account 10 also gets a type 0
        // result, of 77.
        submitTestPage(HttpGetConstast.BASE_URL + "/index.php?type=0&uid=" + App.uid, "77", "");

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search.findViewById(R.id.btn_search).performClick();
        assertEquals("请选择开始时间", lastToast());
        assertEquals(View.GONE, search.findViewById(R.id.rl_content).getVisibility());
        pickToday(search, R.id.start_date);
        search.findViewById(R.id.btn_search).performClick();
        assertEquals("请选择结束时间", lastToast());
        pickToday(search, R.id.end_date);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, text(search, R.id.start_date));

        type(search, R.id.et_name, name);
        search.findViewById(R.id.btn_search).performClick();
        ListView list = search.findViewById(R.id.list_search);
        // The adapter holds one entry more than the rows: 10 people on the first page give a count
        // of 11.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11);
        assertEquals("共有10人参与了测试，以下是搜索后结果。", text(search, R.id.search_tips));
        assertEquals(name + "0", cell(list, 0, R.id.tvScoreName));
        assertEquals("50", cell(list, 0, R.id.tvScoresSJZZ));
        // Account 0 has no type 0 result, so its cell in that column shows "无".
        assertEquals("无", cell(list, 0, R.id.tvScoreZS));

        search.findViewById(R.id.loadMoreButton).performClick();
        // The next page adds only account 10, taking the count to 12 and the total to 11.
        idleUntil(() -> list.getAdapter().getCount() == 12);
        assertEquals("共有11人参与了测试，以下是搜索后结果。", text(search, R.id.search_tips));
        assertEquals(name + "10", cell(list, 10, R.id.tvScoreName));
        assertEquals("77", cell(list, 10, R.id.tvScoreZS));

        // Only account 10's name contains name + "10", so one row remains and the count becomes 2.
        type(search, R.id.et_name, name + "10");
        search.findViewById(R.id.btn_search).performClick();
        list.forceLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 480);
        idleUntil(() -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void noReplyStopsLoadingAndSaysSo() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Both dates are set first so the search gets past the local checks and a request is
        // actually made.
        pickToday(search, R.id.start_date);
        pickToday(search, R.id.end_date);
        assertFailureShown(search, noReply(), R.string.error_time_out, R.id.btn_search);
    }
}
