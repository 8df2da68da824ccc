/*
 * Walks the province, city and district lists opened from the profile editor, one activity per
 * level. Each level is built from the Intent the previous level started. choose clicks an entry by
 * its shown name. A district pick must finish all three lists and leave the codes in App, from
 * which the editor shows and saves the region. The failure test points BASE_URL at broken servers
 * to check each list's error text.
 */
package com.rendanix.cognitiontestupdate;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.rendanix.cognition.app.App;
import com.rendanix.cognition.https.HttpGetConstast;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RegionListActivityTest extends AppTestCase {

    /**
     * Returns once the list has an adapter with at least one row, so choose can find entries.
     */
    private static <T extends Activity> T openList(Class<T> type, Intent intent) throws Exception {
        T list = Robolectric.buildActivity(type, intent).setup().get();
        ListView view = list.findViewById(R.id.list_region);
        idleUntil(() -> view.getAdapter() != null && view.getAdapter().getCount() > 0);
        return list;
    }

    /**
     * Clicks the first row whose adapter item equals name, passing i as both position and id. If
     * no row matches, the test fails with that name.
     */
    private static void choose(Activity list, String name) {
        ListView view = list.findViewById(R.id.list_region);
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            if (view.getAdapter().getItem(i).equals(name)) {
                view.performItemClick(view.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void pickedRegionClosesTheListsAndIsSaved() throws Exception {
        signUp("地区");
        ActivityController<PersonInfoEditActivity> editor =
                Robolectric.buildActivity(PersonInfoEditActivity.class).setup();
        PersonInfoEditActivity edit = editor.get();
        idleUntil(() -> text(edit, R.id.et_name).equals("地区"));
        edit.findViewById(R.id.ll_area).performClick();
        ActivityController<RegionListActivity> provinceList =
                Robolectric.buildActivity(RegionListActivity.class, waitForStart(edit, RegionListActivity.class)).setup();
        RegionListActivity provinces = provinceList.get();
        idleUntil(() -> ((ListView) provinces.findViewById(R.id.list_region)).getAdapter() != null);

        choose(provinces, "广东省");
        // The province list is paused while a city list is on top, and resumed once that list is
        // backed out and destroyed. The province list must then accept a second choice.
        provinceList.pause();
        ActivityController<CityListActivity> firstCities = Robolectric.buildActivity(CityListActivity.class,
                waitForStart(provinces, CityListActivity.class)).setup();
        idleUntil(() -> ((ListView) firstCities.get().findViewById(R.id.list_region)).getAdapter() != null);
        firstCities.get().onBackPressed();
        firstCities.pause().stop().destroy();
        provinceList.resume();

        choose(provinces, "江苏省");
        provinceList.pause();
        CityListActivity cities = openList(CityListActivity.class, waitForStart(provinces, CityListActivity.class));
        choose(cities, "南京市");
        AreaListActivity areas = openList(AreaListActivity.class, waitForStart(cities, AreaListActivity.class));
        choose(areas, "鼓楼区");
        // One district pick must close all three lists. The codes follow the picks: 江苏省 gives
        // 320000, 南京市 gives 320100 and 鼓楼区 gives 320106.
        idleUntil(() -> areas.isFinishing() && cities.isFinishing() && provinces.isFinishing());
        assertEquals("320000", App.province_code);
        assertEquals("320100", App.city_code);
        assertEquals("320106", App.area_code);

        // tv_area is expected to show the new region after the editor is paused and resumed.
        editor.pause().resume();
        assertEquals("江苏省南京市鼓楼区", text(edit, R.id.tv_area));
        edit.findViewById(R.id.btn_edit).performClick();
        waitForToast("提交成功！");
        assertEquals("江苏省南京市鼓楼区", call("api.php/Users/getUserData").getJSONObject("data").getString("region"));
    }

    @Test
    public void listWithoutEntriesSaysSo() throws Exception {
        // A province code with no cities must give a 暂无数据 toast and leave the list without an
        // adapter.
        App.province_code = "999999";
        CityListActivity cities = Robolectric.buildActivity(CityListActivity.class).setup().get();
        waitForToast("暂无数据！");
        assertTrue(((ListView) cities.findViewById(R.id.list_region)).getAdapter() == null);
    }

    @Test
    public void missingOrGarbledListsStopLoadingAndSaySo() throws Exception {
        // noReply must give error_time_out at each list level, and garbledReplies must give
        // error_json.
        HttpGetConstast.BASE_URL = noReply();
        loadFails(RegionListActivity.class, R.string.error_time_out);
        loadFails(AreaListActivity.class, R.string.error_time_out);
        HttpGetConstast.BASE_URL = garbledReplies();
        App.province_code = "320000";
        loadFails(AreaListActivity.class, R.string.error_json);
        loadFails(CityListActivity.class, R.string.error_json);
    }
}
