/*
 * Tests the voices list reached from the More tab and its detail screen. The first test reads the
 * first row, then scrolls to load a second page that must be inserted once as a block of two after
 * the first ten. Scrolling to the end again must add nothing, and a refresh during a scroll must
 * bring the list back to ten. The test then opens row 0 and reads its detail text. The second test
 * makes the list and a detail request fail and checks the messages shown, and the third leaves
 * before the list answers.
 */
package app.voice.listing;

import static app.more.MoreTabs.idle;
import static app.more.MoreTabs.text;
import static app.more.MoreTabs.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.more.MoreTabs;
import app.pressrelease.PressReleaseFragmentTest;
import app.voice.listing.detail.VoiceDetailsFragment;

import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.StandIn;
import com.velroro.dubaidesignweek.ui.bottom_tab.TabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VoiceFragmentTest {

    @Before
    public void setUp() {
        StandIn.start();
    }

    @Test
    public void voicesPageAndOpenTheirDetail() throws Exception {
        TabActivity tabs = MoreTabs.openMore();
        top(tabs).getView().findViewById(R.id.more_voices_textView).performClick();
        RecyclerView list = top(tabs).getView().findViewById(R.id.voice_recyclerview);
        // Waits until the first page is laid out as children before any row is read.
        StandIn.await(() -> list.getChildCount() > 0);
        assertTrue(top(tabs) instanceof VoiceFragment);
        View row = list.getChildAt(0);
        assertEquals("Why heat shapes design", text(row, R.id.voice_listing_tab_title_textView));
        assertEquals("02 Nov, 2020", text(row, R.id.voice_listing_tab_date_textView));
        assertEquals("An architect on climate.", text(row, R.id.voice_listing_tab_content_textView));
        assertEquals(10, list.getAdapter().getItemCount());

        // The asserts below read inserted[0] as the start of the last insert, 10, and inserted[1]
        // as its count, 2, so page two is added as one block after the first ten rows.
        int[] inserted = PressReleaseFragmentTest.watchInserts(list);
        list.scrollBy(0, 100000);
        idle(2);
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals(10, inserted[0]);
        assertEquals(2, inserted[1]);
        // Scrolling up a little and back to the end must not append another page, so the count
        // stays at 12.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        idle(2);
        assertEquals(12, list.getAdapter().getItemCount());

        SwipeRefreshLayout swipe = top(tabs).getView().findViewById(R.id.voice_swipeRefreshLayout);
        MoreTabs.refresh(swipe);
        // a scroll before the answer comes
        list.scrollBy(0, -2000);
        // The wait checks both that refreshing stopped and that the list was replaced rather than
        // appended to, despite the scroll made while the request was open.
        StandIn.await(() -> !swipe.isRefreshing() && list.getAdapter().getItemCount() == 10);

        // Row 0 is scrolled back into view so its ViewHolder exists before the click.
        list.scrollToPosition(0);
        idle(2);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        MoreTabs.awaitText(tabs, R.id.voice_title_textView, "Why heat shapes design");
        assertTrue(top(tabs) instanceof VoiceDetailsFragment);
        View root = top(tabs).getView();
        assertEquals("Shade is the first material.", text(root, R.id.voice_longdescription_textView).trim());
        assertEquals("An architect on climate.", text(root, R.id.voice_shortcontent_textView));
        // the loader goes once the page has come
        idle(2);
        assertFalse(root.findViewById(R.id.voice_progress_view).isShown());
    }

    @Test
    public void errorStatusesShowTheirMessage() throws Exception {
        TabActivity tabs = MoreTabs.openMore();
        // The first voices request answers 500, so opening the list shows the error popup.
        StandInServer.FAIL_NEXT.put("voices", 500);
        top(tabs).getView().findViewById(R.id.more_voices_textView).performClick();
        idle(2);
        assertEquals("Failed with status 500", MoreTabs.popupText());

        // A refresh then loads the list normally, which gives a row to click.
        MoreTabs.refresh(top(tabs).getView().findViewById(R.id.voice_swipeRefreshLayout));
        RecyclerView list = top(tabs).getView().findViewById(R.id.voice_recyclerview);
        StandIn.await(() -> list.getChildCount() > 0);
        // The voices/1 detail request answers 404, and the detail screen shows the message in its
        // no-data text view.
        StandInServer.FAIL_NEXT.put("voices/1", 404);
        list.getChildAt(0).performClick();
        MoreTabs.awaitText(tabs, R.id.voice_no_data_textView, "Failed with status 404");
    }

    @Test
    public void leavingBeforeTheListComes() throws Exception {
        TabActivity tabs = MoreTabs.openMore();
        VoiceFragment screen = new VoiceFragment();
        MoreTabs.leaveBeforeTheAnswer(tabs, screen);
    }
}
