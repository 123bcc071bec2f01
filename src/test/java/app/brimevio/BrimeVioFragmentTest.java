/*
 * Exercises the getting-here screen opened from the More tab: the venue map fragment, the
 * expandable list of ways to arrive, the maps link, an error answer and leaving the screen before
 * its data arrives. Screens are opened and the looper is run through MoreTabs helpers.
 * StandInServer.FAIL_NEXT forces an error status for one path.
 */
package app.brimevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import app.more.MoreTabs;

import com.google.android.gms.maps.SupportMapFragment;
import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.ui.bottom_tab.TabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BrimeVioFragmentTest {

    /** A tap on a group header, as the list reads it. */
    private static void tapGroup(ExpandableListView list, int group) throws Exception {
        // A group index becomes a flat list position, and subtracting the first visible position
        // gives the row's child index. This assumes the header is on screen.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, group);
        // The click's effects are posted, so one idle pass lets expand and collapse settle before
        // the asserts.
        MoreTabs.idle(1);
    }

    @Test
    public void waysThereExpandAndOpenTheMap() throws Exception {
        TabActivity tabs = MoreTabs.openMore();
        BrimeVioFragment screen = MoreTabs.open(tabs, new BrimeVioFragment());
        View view = screen.getView();
        // the venue's map goes in the snapshot's place (the map itself draws on a device)
        assertTrue(screen.getChildFragmentManager().findFragmentById(R.id.programme_detail_mapContainer) instanceof SupportMapFragment);
        ExpandableListView list = view.findViewById(R.id.lvExp);
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        assertEquals("By public transport", list.getExpandableListAdapter().getGroup(2));
        // The first group starts expanded. Groups open and close on their own, so expanding group
        // 1 leaves group 0 alone.
        assertTrue(list.isGroupExpanded(0));

        tapGroup(list, 1);
        assertTrue(list.isGroupExpanded(1));
        tapGroup(list, 0);
        assertFalse(list.isGroupExpanded(0));
        // After group 0 collapses, the first child description found is the one under group 1.
        assertEquals("Ask for the district's main gate.",
                ((TextView) view.findViewById(R.id.getting_here_child_desc_textView)).getText().toString());

        view.findViewById(R.id.getting_here_child_google_maps_textView).performClick();
        Intent maps = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The link is an ACTION_VIEW maps search on the venue's "lat,lng".
        assertEquals("https://www.google.com/maps/search/?api=1&query=25.1866,55.2978", maps.getDataString());
    }

    @Test
    public void anErrorStatusShowsItsMessage() {
        TabActivity tabs = MoreTabs.openMore();
        // The failure is set after the More tab has opened, so it hits the screen's own request.
        StandInServer.FAIL_NEXT.put("programme/getting_here", 500);
        MoreTabs.open(tabs, new BrimeVioFragment());
        assertEquals("Failed with status 500",
                MoreTabs.popupText());
    }

    @Test
    public void leavingBeforeTheWaysCome() throws Exception {
        TabActivity tabs = MoreTabs.openMore();
        BrimeVioFragment screen = new BrimeVioFragment();
        // Passes a fresh, unopened screen to MoreTabs.leaveBeforeTheAnswer, which opens it and
        // leaves before the list data comes back.
        MoreTabs.leaveBeforeTheAnswer(tabs, screen);
    }
}
