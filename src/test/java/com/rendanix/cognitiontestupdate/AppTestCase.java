package com.rendanix.cognitiontestupdate;

import android.os.Looper;

import com.rendanix.cognition.app.App;
import com.rendanix.cognition.utils.ToastTool;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs each screen test under Robolectric with the app's static state as a fresh start leaves it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void freshStart() throws Exception {
        App.openActivity.clear();
        App.uid = null;
        App.nickname = "";
        App.head_image = "";
        for (String name : new String[]{"toast", "customToast", "overlay", "inflater"}) {
            Field field = ToastTool.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Runs the main looper until the condition holds, while worker threads answer. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
