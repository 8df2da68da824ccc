/*
 * Starts the app in Robolectric against the backend stub and reports what its launcher screen
 * shows.
 */
package com.rendanix.cognitiontestupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rendanix.stub.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under its host: the backend stub comes up and the app is pointed at it, then the
 * manifest's launcher activity is shown, its texts printed and its window saved as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendStub stub = new BackendStub();
        // Port 0 lets the system pick any free port, so the real address is only known from the
        // returned base URL.
        String base = stub.start(0);
        // The app is pointed at the stub before any activity is built, so the launcher activity's
        // first requests already go to base.
        AppTestCase.pointAppAt(base);
        System.out.println("Backend stub at " + base);

        Context app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The launcher activity is read from the manifest through the package manager; if none is
        // found, get(0) throws, and if there are several, the first is used.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        String name = found.get(0).activityInfo.name;
        launch.setClassName(app, name);
        // The launch intent is handed to the activity, so it starts with the same main and
        // launcher intent a real launch would give it.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch).setup().get();
        // Idling the main looper runs work the activity posted during setup, so the texts and
        // picture reflect the settled screen.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Started " + name);
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The window's size after setup gives the bitmap's size; a zero width or height would make
        // createBitmap throw. NATIVE graphics mode is what lets draw fill in real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory, so a missing target folder makes this
        // throw.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window saved as target/start.png");
    }

    /**
     * Walks the view tree depth first in child order and prints each visible TextView's text, or
     * its hint when the text is empty.
     */
    private static void printTexts(View view) {
        // Any view that is not VISIBLE, INVISIBLE as well as GONE, is skipped together with all of
        // its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // String.valueOf turns a missing hint into the string "null", which the next check
            // drops; a text that literally reads "null" is dropped too.
            String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
            if (!"null".equals(shown)) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
