/*
 * Signs in with the seed credentials, then stores that user with a token the server does not know
 * and opens five More screens in turn on one TabActivity. Each open must add exactly one shown
 * dialog, which cannot be cancelled. The last dialog's sign-in button is then pressed, and the
 * test checks that it starts LoginActivity, finishes the tab screen and drops the stored token.
 */
package com.velroro.dubaidesignweek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.brimevio.BrimeVioFragment;
import app.database.UserDatabaseHelper;
import app.downtown.DowntownAccessFragment;
import app.more.MoreTabs;
import app.promotion.detail.PromotionDetailFragment;
import app.promotions.PromotionsFragment;
import app.supporters.SupportersFragment;

import com.velroro.dubaidesignweek.pojo.login.LoginResponseDataObject;
import com.velroro.dubaidesignweek.ui.bottom_tab.TabActivity;
import com.velroro.dubaidesignweek.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A session the server no longer knows: each More screen here asks to sign in again. */
@RunWith(RobolectricTestRunner.class)
public class MoreScreensReloginTest {

    @Test
    public void expiredSessionAsksToSignInAgain() throws Exception {
        LoginResponseDataObject.Data user = MoreTabs.signIn(StandIn.EMAIL, StandIn.PASSWORD);
        UserDatabaseHelper db = new UserDatabaseHelper(RuntimeEnvironment.getApplication());
        // Leaves this user as the only stored one, so the token read at the end is this user's.
        db.clearUsers();
        db.saveUser(user.getUserInfo(), "expired-token");
        TabActivity tabs = MoreTabs.openMore();
        Fragment detail = new PromotionDetailFragment();
        Bundle args = new Bundle();
        args.putString("promotion_id", "1");
        detail.setArguments(args);
        // The Downtown screen comes from newInstance called on a fresh instance; the fragment it
        // returns is the one opened.
        Fragment[] screens = {new SupportersFragment(), new PromotionsFragment(), detail,
                new DowntownAccessFragment().newInstance(R.color.colorThemeOne), new BrimeVioFragment()};
        Dialog dialog = null;
        for (Fragment screen : screens) {
            // Counting shown dialogs before each open makes a screen that shows none, or two, fail
            // with its own name in the message.
            int shown = ShadowDialog.getShownDialogs().size();
            MoreTabs.open(tabs, screen);
            assertEquals(screen.toString(), shown + 1, ShadowDialog.getShownDialogs().size());
            dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertFalse(shadowOf(dialog).isCancelable());
        }
        dialog.findViewById(R.id.login_button).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tabs.isFinishing());
        assertEquals(null, db.getUserToken());
    }
}
