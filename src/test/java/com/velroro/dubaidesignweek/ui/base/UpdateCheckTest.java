package com.velroro.dubaidesignweek.ui.base;

import static org.junit.Assert.assertEquals;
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

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Test
    public void newVersionShowsTheUpdateDialog() {
        StandIn.start();
        Robolectric.buildActivity(BaseActivity2.class).setup();
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("A new version of the app is available.",
                ((TextView) dialog.findViewById(R.id.textView131)).getText().toString());
        // 1.0 is below the minimum version: a forced update offers no cancel
        assertEquals(View.GONE, dialog.findViewById(R.id.button17).getVisibility());
        assertTrue(dialog.findViewById(R.id.button16).isShown());
    }
}
