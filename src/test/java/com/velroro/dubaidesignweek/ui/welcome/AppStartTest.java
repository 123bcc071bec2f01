/*
 * Builds the welcome screen with no stored session, taps "continue", and builds the tabs screen
 * from the intent that click produced. Each of the five tabs is then selected in turn and must
 * show the root fragment listed at its index in roots. One second is idled after each selection so
 * the fragment transaction commits before fragments are searched.
 */
package com.velroro.dubaidesignweek.ui.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.more.MoreFragment;
import app.programme.ExploreFragment;
import app.programme.listing.ProgrammeFragment;
import app.ui.dialog.MapFragment;
import app.velbenor.VelbeNorFragment;

import com.google.android.material.tabs.TabLayout;
import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.StandIn;
import com.velroro.dubaidesignweek.ui.bottom_tab.TabActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: the welcome screen from the manifest, "continue", and each tab's root screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void welcomeContinuesToTheFiveTabs() {
        StandIn.start();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Two seconds let the welcome's timed work run, so "continue" is shown before it is
        // checked and clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View cont = welcome.findViewById(R.id.welcome_toolbar_continue_label);
        assertTrue(cont.isShown());
        cont.performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());

        TabActivity tabs = Robolectric.buildActivity(TabActivity.class, next).setup().get();
        TabLayout tabLayout = tabs.findViewById(R.id.tabs);
        Class<?>[] roots = {ExploreFragment.class, ProgrammeFragment.class, MapFragment.class,
                VelbeNorFragment.class, MoreFragment.class};
        // The tab count must equal the number of roots, so an added or removed tab fails here.
        assertEquals(roots.length, tabLayout.getTabCount());
        for (int i = 0; i < roots.length; i++) {
            tabLayout.getTabAt(i).select();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Fragment shown = null;
            for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
                // The last fragment that is visible and has a view counts as the tab's screen; if
                // none qualifies, shown stays null, isInstance fails and the message names null.
                if (f.isVisible() && f.getView() != null) {
                    shown = f;
                }
            }
            assertTrue("tab " + i + " shows " + shown, roots[i].isInstance(shown));
        }
    }
}
