/*
 * Drives the home screen and the screens it opens, against the server reached through the
 * inherited helpers. A user is signed up, state is read back from the API, and each activity is
 * built with Robolectric and its views clicked. The tap helper pairs a click with waitForStart, so
 * every navigation check inspects the Intent that the click launched. Deeper screens are then
 * built from that Intent. The global App fields and HttpGetConstast.BASE_URL carry the signed-in
 * user and the server between the helpers and the activities.
 */
package com.rendanix.cognitiontestupdate;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.rendanix.cognition.app.App;
import com.rendanix.cognition.https.Constant;
import com.rendanix.cognition.https.HttpGetConstast;
import com.rendanix.cognition.utils.ImageUpload;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics mode makes bitmaps hold real pixels, which the head-image colour check below
 * depends on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest extends AppTestCase {

    /**
     * Clicks the view with the given id on an activity that is already set up, then returns the
     * Intent that waitForStart finds for the class opens. Callers can read extras from that Intent
     * or build the next screen from it.
     */
    private static Intent tap(Activity screen, int id, Class<? extends Activity> opens) throws Exception {
        screen.findViewById(id).performClick();
        return waitForStart(screen, opens);
    }

    @Test
    public void mainShowsTheUserAndEveryTileOpensItsScreen() throws Exception {
        signUp("首页");
        // A 6×6 solid green PNG is written to a temp file. Pixel (3,3) lies inside it, so after
        // upload and download the shown bitmap must still read Color.GREEN at that point.
        File png = File.createTempFile("head", ".png");
        Bitmap head = Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888);
        head.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(png)) {
            head.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The upload must report ImageUpload.SUCCESS. App.head_image is then taken from the server
        // profile, so MainActivity loads the uploaded picture and not an earlier value.
        assertEquals(ImageUpload.SUCCESS, ImageUpload.uploadFile(png, HttpGetConstast.BASE_URL + "/api.php/Users/updateUserHeadImage"));
        App.head_image = call("api.php/Users/getUserData").getJSONObject("data").getString("head_image");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("首页", text(main, R.id.tv_head));
        ImageView picture = main.findViewById(R.id.iv_head);
        // The image arrives asynchronously, so the test idles until a BitmapDrawable is set and
        // only then reads its pixel.
        idleUntil(() -> picture.getDrawable() instanceof BitmapDrawable);
        assertEquals(Color.GREEN, ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(3, 3));

        // The ll_fxpg tile must start the profile editor with show=false. The default of true
        // passed to getBooleanExtra makes a missing extra fail the check.
        assertFalse(tap(main, R.id.ll_fxpg, PersonInfoEditActivity.class).getBooleanExtra("show", true));
        tap(main, R.id.iv_head, PersonInfoActivity.class);
        tap(main, R.id.ll_yshz, ConsultationActivity.class);
        tap(main, R.id.iv_line_ex, ExplanationActivity.class);
        // The six tiles map by position to the type extra: the tile at index i must send
        // String.valueOf(i). For example, ll_xdfx, fifth in the array, sends "4".
        int[] tiles = {R.id.ll_zscs, R.id.ll_sfcs, R.id.ll_sjzz, R.id.ll_bqcs, R.id.ll_xdfx, R.id.ll_lbcs};
        for (int i = 0; i < tiles.length; i++) {
            assertEquals(String.valueOf(i), tap(main, tiles[i], WebTestActivity.class).getStringExtra("type"));
        }

        // An ExplanationActivity is opened before back is pressed on main. This pins that leaving
        // the home screen finishes that other open screen as well as main.
        ExplanationActivity explanation = Robolectric.buildActivity(ExplanationActivity.class).setup().get();
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertTrue(explanation.isFinishing());
    }

    @Test
    public void cognitionTestPageRecordsTheResultAndBackClosesIt() throws Exception {
        signUp("测试者");
        // Type "5" must load index.php with type=10, while type "0" at the end loads type=0. The
        // extra is therefore not copied verbatim for every tile.
        WebTestActivity test = Robolectric.buildActivity(WebTestActivity.class,
                new Intent().putExtra("type", "5")).setup().get();
        WebView web = test.findViewById(R.id.webView1);
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals(HttpGetConstast.BASE_URL + "/index.php?type=10&uid=" + App.uid, page);

        assertEquals("http://back/", submitTestPage(page, "87", "轻度异常"));
        JSONArray results = call("api.php/Examdaily/getUserExamdaily", "uid", App.uid)
                .getJSONObject("data").getJSONArray("examdaily_list");
        assertEquals(1, results.size());
        assertEquals("量表测试", results.getJSONObject(0).getString("type_name"));
        assertEquals("87", results.getJSONObject(0).getString("score"));
        assertEquals("轻度异常", results.getJSONObject(0).getString("medical_result"));

        shadowOf(web).getWebViewClient().onPageStarted(web, page, null);
        assertFalse(test.isFinishing());
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://back/", null);
        assertTrue(test.isFinishing());

        WebTestActivity first = Robolectric.buildActivity(WebTestActivity.class,
                new Intent().putExtra("type", "0")).setup().get();
        assertEquals(HttpGetConstast.BASE_URL + "/index.php?type=0&uid=" + App.uid,
                shadowOf((WebView) first.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void agreementAndPrivacyPagesOpenFromEachScreen() throws Exception {
        signUp("协议");
        // The same two links are checked on the login, main and profile screens. Each click's
        // Intent builds the WebViewActivity, so its title and URL come from that screen.
        Activity[] screens = {Robolectric.buildActivity(LoginActivity.class).setup().get(),
                Robolectric.buildActivity(MainActivity.class).setup().get(),
                Robolectric.buildActivity(PersonInfoActivity.class).setup().get()};
        for (Activity screen : screens) {
            for (int id : new int[]{R.id.tv_service_agreement, R.id.tv_privacy_policy}) {
                Intent intent = tap(screen, id, WebViewActivity.class);
                WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
                boolean agreement = id == R.id.tv_service_agreement;
                assertEquals(agreement ? "服务协议" : "隐私政策", text(page, R.id.tv_webview_title));
                String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
                assertEquals(agreement ? Constant.SERVICE_AGREEMENT_URL : Constant.PRIVACY_POLICY_URL, url);
                // The loaded URL is fetched directly, and its body must contain the shown title.
                // This ties each constant URL to the matching document.
                try (InputStream in = new URL(url).openStream()) {
                    assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(text(page, R.id.tv_webview_title)));
                }
                page.findViewById(R.id.img_go_back).performClick();
                assertTrue(page.isFinishing());
            }
        }
    }

    @Test
    public void explanationOpensWithItsTitleAndBackCloses() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExplanationActivity explanation = Robolectric.buildActivity(ExplanationActivity.class,
                tap(main, R.id.iv_line_ex, ExplanationActivity.class)).setup().get();
        // The expected title is read from the string_title_explan resource, not hard-coded.
        assertEquals(explanation.getString(R.string.string_title_explan), text(explanation, R.id.tvTitle));
        explanation.onBackPressed();
        assertTrue(explanation.isFinishing());
    }
}
