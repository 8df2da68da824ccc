/*
 * Checks both ways of changing the profile picture. The camera path writes a photo through the
 * app's content provider, and the gallery path returns the crop as a bitmap. Each path ends with
 * the picture saved under IconLoadDemo and uploaded. Results are fed to the activity through
 * Robolectric's recorded start-for-result intents, in the order the screen starts them.
 */
package com.rendanix.cognitiontestupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.rendanix.cognition.app.App;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes bitmaps really hold and compress pixels, which the byte comparison
 * relies on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeadPictureTest extends AppTestCase {

    /**
     * An 8 by 8 bitmap filled with one colour: small, but real image data.
     */
    private static Bitmap picture(int color) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static PersonInfoEditActivity openMenu(String button) throws Exception {
        PersonInfoEditActivity edit = Robolectric.buildActivity(PersonInfoEditActivity.class).setup().get();
        // The name field shows the nickname once the profile has loaded, so the menu opens on a
        // loaded screen.
        idleUntil(() -> text(edit, R.id.et_name).equals(App.nickname));
        edit.findViewById(R.id.ll_head).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Any value other than camera picks the gallery button.
        int id = button.equals("camera") ? R.id.df_myself_personalInfo_openCamera : R.id.df_myself_personalInfo_openPhtots;
        menu.findViewById(id).performClick();
        return edit;
    }

    /** Waits for the upload and checks that the stored picture is the one saved under IconLoadDemo. */
    private static void assertUploaded(Activity edit) throws Exception {
        File saved = new File(Environment.getExternalStorageDirectory(), App.getUserIconPath());
        assertTrue(App.getUserIconPath().startsWith("IconLoadDemo/"));
        assertTrue(((ImageView) edit.findViewById(R.id.ll_head_icon)).getDrawable() instanceof BitmapDrawable);
        String[] url = new String[1];
        // Polls the server until head_image is set; the assignment keeps the last URL for the
        // download below.
        idleUntil(() -> !(url[0] = call("api.php/Users/getUserData").getJSONObject("data").getString("head_image")).isEmpty());
        try (InputStream in = new URL(url[0]).openStream()) {
            // The uploaded bytes must equal the bytes of the saved file exactly.
            assertArrayEquals(Files.readAllBytes(saved.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void cameraPictureIsCroppedSavedAndUploaded() throws Exception {
        signUp("拍照");
        PersonInfoEditActivity edit = openMenu("camera");
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.rendanix.cognitiontestupdate.provider", photo.getAuthority());
        // Writes a red PNG to the URI that the camera intent named as its output.
        try (OutputStream out = edit.getContentResolver().openOutputStream(photo)) {
            picture(Color.RED).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The camera result carries no data intent, so the screen must read the file it asked for.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);

        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(photo, crop.getData());
        // An empty result intent: the cropped picture is read from the photo URI, not from extras.
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertUploaded(edit);
    }

    @Test
    public void galleryCropComesBackAsABitmapAndIsUploaded() throws Exception {
        signUp("相册");
        PersonInfoEditActivity edit = openMenu("gallery");
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The gallery crop result carries the bitmap itself in the data extra.
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture(Color.BLUE)));
        assertUploaded(edit);
    }
}
