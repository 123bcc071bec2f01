package app.pressrelease;

import static app.more.MoreTabs.db;
import static app.more.MoreTabs.idle;
import static app.more.MoreTabs.text;
import static app.more.MoreTabs.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
        MoreTabs.awaitText(tabs, R.id.more_promotion_count_textView, "11");
        top(tabs).getView().findViewById(R.id.more_my_press_centre_textView).performClick();
        RecyclerView list = top(tabs).getView().findViewById(R.id.press_release_recyclerview);
        StandIn.await(() -> list.getChildCount() > 0);
        return tabs;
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
        assertEquals(10, list.getAdapter().getItemCount());

        list.scrollBy(0, 100000);
        idle(2);
        assertEquals(12, list.getAdapter().getItemCount());
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        idle(2);
        assertEquals(12, list.getAdapter().getItemCount());

        SwipeRefreshLayout swipe = top(tabs).getView().findViewById(R.id.press_release_swipeRefreshLayout);
        MoreTabs.refresh(swipe);
        StandIn.await(() -> !swipe.isRefreshing() && list.getAdapter().getItemCount() == 10);

        list.scrollToPosition(0);
        idle(2);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(2);
        assertTrue(top(tabs) instanceof PressReleaseDetailFragment);
        assertEquals("1", top(tabs).getArguments().getString("press_release_id"));
    }

    @Test
    public void pressReleaseShowsTextPdfsAndImages() throws Exception {
        TabActivity tabs = openPressCentre();
        RecyclerView list = top(tabs).getView().findViewById(R.id.press_release_recyclerview);
        list.scrollToPosition(1);
        idle(2);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        MoreTabs.awaitText(tabs, R.id.latest_toolbar_back, "Installations commissioned");
        idle(2);
        View root = top(tabs).getView();
        assertEquals("Two large installations were commissioned.", text(root, R.id.press_center_detail_brief_description_textView));
        RecyclerView pdfs = root.findViewById(R.id.press_center_detail_pdf_files_recycler_view);
        assertEquals(2, pdfs.getAdapter().getItemCount());
        assertEquals("Images", text(pdfs.getChildAt(1), R.id.pdf_label_textView));
        pdfs.getChildAt(1).performClick();
        Intent pdf = shadowOf(tabs).getNextStartedActivity();
        assertEquals(PdfFullViewActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals(System.getProperty("app.api.base_url") + "pdf/pr2i.pdf", pdf.getStringExtra("url"));

        RecyclerView gallery = root.findViewById(R.id.press_center_detail_gallery_recycler_view);
        assertEquals(2, gallery.getAdapter().getItemCount());
        gallery.getChildAt(0).performClick();
        idle(2);
        assertTrue(tabs.getSupportFragmentManager().findFragmentByTag("slideshow").isAdded());
    }
}
