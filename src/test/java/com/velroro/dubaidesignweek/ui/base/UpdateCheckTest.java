package com.velroro.dubaidesignweek.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Test
    public void anOptionalUpdateIsOfferedOnce() {
        StandIn.start();
        Robolectric.buildActivity(BaseViewActivity.class).setup();
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("A new version of the app is available.",
                ((TextView) dialog.findViewById(R.id.textView131)).getText().toString());
        // 1.0 is below the latest version but not below the minimum: the update can be put off
        View cancel = dialog.findViewById(R.id.button17);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        assertFalse(dialog.isShowing());

        // Clearing shown dialogs and logs makes the checks below see only the second activity.
        ShadowDialog.reset();
        ShadowLog.clear();
        Robolectric.buildActivity(BaseViewActivity.class).setup();
        // Waits for the logged 200 answer to the app/update call, then for 300 ms more of looper
        // runs, so a dialog would have been shown by then.
        StandIn.await(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("<-- 200") && l.msg.contains("app/update")));
        long settled = System.currentTimeMillis() + 300;
        StandIn.await(() -> System.currentTimeMillis() > settled);
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }
}
