/*
 * Robolectric tests for the press release list and detail screens reached from the More tab.
 * openPressCentre signs in with StandIn's account, opens More, waits for its counter, taps the
 * press centre entry and waits for list rows. The tests then page, refresh and open releases,
 * check the detail's text, PDF links and gallery, and use StandInServer.FAIL_NEXT to make the next
 * call to a path fail with a chosen status. tearDown clears the stored session so each test starts
 * signed out.
 */
package app.pressrelease;

import static app.more.MoreTabs.db;
import static app.more.MoreTabs.idle;
import static app.more.MoreTabs.text;
import static app.more.MoreTabs.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.more.MoreTabs;
import app.pressrelease.detail.PressReleaseDetailFragment;

import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.StandIn;
import com.velroro.dubaidesignweek.ui.bottom_tab.TabActivity;
import com.velroro.dubaidesignweek.ui.pdf_view.PdfFullViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PressReleaseFragmentTest {

    @Before
    public void setUp() {
        StandIn.start();
    }

    @After
    public void tearDown() {
        db().clearUsers();
    }

    private static TabActivity openPressCentre() throws Exception {
        MoreTabs.signIn(StandIn.EMAIL, StandIn.PASSWORD);
        TabActivity tabs = MoreTabs.openMore();
        // Waiting for the More screen's count to show 11 means its data has arrived before the
        // press centre entry is tapped.
        MoreTabs.awaitText(tabs, R.id.more_promotion_count_textView, "11");
        top(tabs).getView().findViewById(R.id.more_my_press_centre_textView).performClick();
        // The list view is taken from the fragment on top right after the tap; its rows only come
        // after the wait below.
        RecyclerView list = top(tabs).getView().findViewById(R.id.press_release_recyclerview);
        StandIn.await(() -> list.getChildCount() > 0);
        return tabs;
    }

    /** The start and count of the rows the adapter last reported inserted. */
    public static int[] watchInserts(RecyclerView list) {
        // Starts at -1, -1 so a test can tell no insert happened; the observer writes into this
        // shared array on every insert, so only the latest range is kept.
        int[] last = {-1, -1};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                last[0] = start;
                last[1] = count;
            }
        });
        return last;
    }

    @Test
    public void pressListPagesRefreshesAndOpensARelease() throws Exception {
        TabActivity tabs = openPressCentre();
        assertTrue(top(tabs) instanceof PressReleaseFragment);
        RecyclerView list = top(tabs).getView().findViewById(R.id.press_release_recyclerview);
        View row = list.getChildAt(0);
        assertEquals("Festival dates confirmed", text(row, R.id.latest_listing_tab_title_textView));
        assertEquals("My Press Centre", text(row, R.id.latest_listing_tab_category_textView));
        assertEquals("01 Sep, 2020", text(row, R.id.latest_listing_tab_date_textView));
        // The first page holds 10 releases.
        assertEquals(10, list.getAdapter().getItemCount());

        int[] inserted = watchInserts(list);
        // Scrolling far past the end loads the next page: 2 more rows arrive as one insert at
        // start 10 with count 2, taking the total to 12.
        list.scrollBy(0, 100000);
        idle(2);
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals(10, inserted[0]);
        assertEquals(2, inserted[1]);
        // Moving up a little and back to the end again leaves 12 rows, so reaching the end after
        // the last page neither reloads nor duplicates rows.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        idle(2);
        assertEquals(12, list.getAdapter().getItemCount());

        SwipeRefreshLayout swipe = top(tabs).getView().findViewById(R.id.press_release_swipeRefreshLayout);
        MoreTabs.refresh(swipe);
        // a scroll before the answer comes
        list.scrollBy(0, -2000);
        // The refresh replaces the paged list with the first page again: it ends with 10 rows and
        // the spinner off, even with the scroll made while the answer was out.
        StandIn.await(() -> !swipe.isRefreshing() && list.getAdapter().getItemCount() == 10);

        list.scrollToPosition(0);
        idle(2);
        // findViewHolderForAdapterPosition needs the row laid out, which is why the list is
        // scrolled to 0 and given time first.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(2);
        assertTrue(top(tabs) instanceof PressReleaseDetailFragment);
        // Row 0 opens the detail screen with its id, "1", in the arguments.
        assertEquals("1", top(tabs).getArguments().getString("press_release_id"));
    }

    @Test
    public void pressReleaseShowsTextPdfsAndImages() throws Exception {
        TabActivity tabs = openPressCentre();
        RecyclerView list = top(tabs).getView().findViewById(R.id.press_release_recyclerview);
        list.scrollToPosition(1);
        idle(2);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The release title shows in the toolbar's back view once the detail has loaded.
        MoreTabs.awaitText(tabs, R.id.latest_toolbar_back, "Installations commissioned");
        idle(2);
        View root = top(tabs).getView();
        assertEquals("Two large installations were commissioned.", text(root, R.id.press_center_detail_brief_description_textView));
        RecyclerView pdfs = root.findViewById(R.id.press_center_detail_pdf_files_recycler_view);
        assertEquals(2, pdfs.getAdapter().getItemCount());
        assertEquals("Images", text(pdfs.getChildAt(1), R.id.pdf_label_textView));
        // The second PDF row opens the full-screen PDF activity with a URL built from the
        // app.api.base_url system property and the file path.
        pdfs.getChildAt(1).performClick();
        Intent pdf = shadowOf(tabs).getNextStartedActivity();
        assertEquals(PdfFullViewActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals(System.getProperty("app.api.base_url") + "pdf/pr2i.pdf", pdf.getStringExtra("url"));

        RecyclerView gallery = root.findViewById(R.id.press_center_detail_gallery_recycler_view);
        assertEquals(2, gallery.getAdapter().getItemCount());
        gallery.getChildAt(0).performClick();
        idle(2);
        // Tapping a gallery image adds a fragment tagged slideshow.
        assertTrue(tabs.getSupportFragmentManager().findFragmentByTag("slideshow").isAdded());
    }

    @Test
    public void errorStatusesAndAMissingReleaseShowTheirMessage() throws Exception {
        MoreTabs.signIn(StandIn.EMAIL, StandIn.PASSWORD);
        TabActivity tabs = MoreTabs.openMore();
        MoreTabs.awaitText(tabs, R.id.more_promotion_count_textView, "11");
        // Arms a one-off 500 on the press list path before the tap, so the list's first load fails
        // and a popup shows the status.
        StandInServer.FAIL_NEXT.put("press", 500);
        top(tabs).getView().findViewById(R.id.more_my_press_centre_textView).performClick();
        idle(2);
        assertEquals("Failed with status 500", MoreTabs.popupText());

        // FAIL_NEXT has been used up, so this refresh loads the list normally.
        MoreTabs.refresh(top(tabs).getView().findViewById(R.id.press_release_swipeRefreshLayout));
        RecyclerView list = top(tabs).getView().findViewById(R.id.press_release_recyclerview);
        StandIn.await(() -> list.getChildCount() > 0);
        // Only the detail path fails, so the tap still reaches the detail screen, which shows the
        // 404 in its no-data text.
        StandInServer.FAIL_NEXT.put("press/press_detail", 404);
        list.getChildAt(0).performClick();
        MoreTabs.awaitText(tabs, R.id.press_center_detail_no_data_textView, "Failed with status 404");

        // An id the server has no release for gives its own message in the same no-data view.
        PressReleaseDetailFragment missing = new PressReleaseDetailFragment();
        Bundle args = new Bundle();
        args.putString("press_release_id", "999");
        missing.setArguments(args);
        MoreTabs.open(tabs, missing);
        MoreTabs.awaitText(tabs, R.id.press_center_detail_no_data_textView, "No item with id 999");
    }

    @Test
    public void leavingBeforeTheReleaseComes() throws Exception {
        // No sign-in here: this test only checks that leaving before the detail answer arrives
        // does not crash.
        TabActivity tabs = MoreTabs.openMore();
        PressReleaseDetailFragment screen = new PressReleaseDetailFragment();
        Bundle args = new Bundle();
        args.putString("press_release_id", "1");
        screen.setArguments(args);
        MoreTabs.leaveBeforeTheAnswer(tabs, screen);
    }
}
