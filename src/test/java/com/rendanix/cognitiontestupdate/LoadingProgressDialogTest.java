/*
 * Checks on ExplanationActivity that showProgressDialog shows a dialog with the given text, a
 * visible loading view and a spinner animation. It also checks that dismisProgressDialog closes
 * that same dialog.
 */
package com.rendanix.cognitiontestupdate;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LoadingProgressDialogTest extends AppTestCase {

    @Test
    public void progressDialogShowsItsTipAndSpinnerThenCloses() {
        ExplanationActivity screen = Robolectric.buildActivity(ExplanationActivity.class).setup().get();
        screen.showProgressDialog("加载中...");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("加载中...", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rl_content).getVisibility());
        // A non-null animation means the spinner was given one when the dialog was shown.
        assertNotNull(dialog.findViewById(R.id.iv_loading).getAnimation());
        screen.dismisProgressDialog();
        assertFalse(dialog.isShowing());
    }
}
