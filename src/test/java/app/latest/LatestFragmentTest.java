/*
 * Covers the news list reached from the More tab's Latest row and the news detail it opens. Rows
 * bind title, category and date, and pull to refresh reloads the same three items. A tap pushes
 * LatestDetailFragment with the item's id, and the detail binds its text, link span, PDFs, gallery
 * and toolbar fade. Statuses forced through FAIL_NEXT show as a popup for the list and as the
 * no-data text in the detail.
 */
package app.latest;

import static app.more.MoreTabs.idle;
import static app.more.MoreTabs.text;
import static app.more.MoreTabs.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.latest.detail.LatestDetailFragment;
import app.more.MoreTabs;

import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.StandIn;
import com.velroro.dubaidesignweek.ui.bottom_tab.TabActivity;
import com.velroro.dubaidesignweek.ui.pdf_view.PdfFullViewActivity;
import com.velroro.dubaidesignweek.utils.extras.SafeURLSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LatestFragmentTest {

    @Before
    public void setUp() {
        StandIn.start();
    }

    @Test
    public void newsListRefreshesAndOpensAnItem() throws Exception {
        TabActivity tabs = MoreTabs.openMore();
        top(tabs).getView().findViewById(R.id.more_latest_textView).performClick();
        RecyclerView list = top(tabs).getView().findViewById(R.id.latest_recyclerview);
        // Waits for both the adapter count and laid-out children, since a row is read straight
        // after.
        StandIn.await(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals("Festival programme announced", text(row, R.id.latest_listing_tab_title_textView));
        assertEquals("News", text(row, R.id.latest_listing_tab_category_textView));
        assertEquals("20 Oct, 2020", text(row, R.id.latest_listing_tab_date_textView));

        SwipeRefreshLayout swipe = top(tabs).getView().findViewById(R.id.latest_swipeRefreshLayout);
        MoreTabs.refresh(swipe);
        // Refresh counts as done only when the spinner has stopped and the three items are back.
        StandIn.await(() -> !swipe.isRefreshing() && list.getAdapter().getItemCount() == 3);
        // Scrolls row 1 into view so its view holder exists before it is clicked.
        list.scrollToPosition(1);
        idle(2);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(2);
        assertTrue(top(tabs) instanceof LatestDetailFragment);
        // The second item opens with latest_id 2.
        assertEquals("2", top(tabs).getArguments().getString("latest_id"));
    }

    @Test
    public void newsDetailShowsTheItemPdfsAndGallery() throws Exception {
        TabActivity tabs = MoreTabs.openMore();
        top(tabs).getView().findViewById(R.id.more_latest_textView).performClick();
        RecyclerView list = top(tabs).getView().findViewById(R.id.latest_recyclerview);
        StandIn.await(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        MoreTabs.awaitText(tabs, R.id.latest_detail_title_textView, "Festival programme announced");
        idle(2);
        View root = top(tabs).getView();
        assertEquals("News", text(root, R.id.latest_detail_category_textView));
        assertEquals("20 Oct, 2020", text(root, R.id.latest_detail_date_textView));
        // The description is rich text: its visible string leaves out the link address, which is
        // held by a SafeURLSpan.
        CharSequence description = ((TextView) root.findViewById(R.id.latest_detail_brief_description_textView)).getText();
        assertEquals("The full programme is online.", description.toString());
        SafeURLSpan[] links = ((Spanned) description).getSpans(0, description.length(), SafeURLSpan.class);
        assertEquals("http://127.0.0.1/programme", links[0].getURL());
        // Once loaded, the progress bar is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.latest_detail_progress_bar).getVisibility());

        RecyclerView pdfs = root.findViewById(R.id.latest_detail_pdf_files_recycler_view);
        assertEquals("Programme", text(pdfs.getChildAt(0), R.id.pdf_label_textView));
        pdfs.getChildAt(0).performClick();
        // A PDF row starts PdfFullViewActivity with the label plus .pdf as its title and the file
        // URL built on the app.api.base_url property.
        Intent pdf = shadowOf(tabs).getNextStartedActivity();
        assertEquals(PdfFullViewActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("Programme.pdf", pdf.getStringExtra("title"));
        assertEquals(System.getProperty("app.api.base_url") + "pdf/n1.pdf", pdf.getStringExtra("url"));

        RecyclerView gallery = root.findViewById(R.id.latest_detail_gallery_recycler_view);
        assertEquals(1, gallery.getAdapter().getItemCount());
        gallery.getChildAt(0).performClick();
        idle(2);
        // The single gallery image opens the fragment tagged slideshow.
        assertTrue(tabs.getSupportFragmentManager().findFragmentByTag("slideshow").isAdded());

        View toolbar = root.findViewById(R.id.toolbar_relativelayout);
        // Scrolling far past the end leaves the toolbar fully opaque, alpha 255 on its
        // ColorDrawable.
        root.findViewById(R.id.latest_detail_scrollview).scrollTo(0, 100000);
        idle(2);
        assertEquals(255, ((ColorDrawable) toolbar.getBackground()).getAlpha());
    }

    @Test
    public void errorStatusesShowTheirMessage() throws Exception {
        TabActivity tabs = MoreTabs.openMore();
        // The list request fails on first open and shows its status in a popup.
        StandInServer.FAIL_NEXT.put("v2/news", 500);
        top(tabs).getView().findViewById(R.id.more_latest_textView).performClick();
        idle(2);
        assertEquals("Failed with status 500", MoreTabs.popupText());

        // A refresh then loads the list normally, since the failure was used up.
        MoreTabs.refresh(top(tabs).getView().findViewById(R.id.latest_swipeRefreshLayout));
        RecyclerView list = top(tabs).getView().findViewById(R.id.latest_recyclerview);
        StandIn.await(() -> list.getChildCount() > 0);
        // A failing detail shows its 404 in the no-data text rather than in a popup.
        StandInServer.FAIL_NEXT.put("v2/news/news_detail", 404);
        list.getChildAt(0).performClick();
        MoreTabs.awaitText(tabs, R.id.latest_detail_no_data_textView, "Failed with status 404");
    }

    @Test
    public void leavingBeforeTheListComes() throws Exception {
        TabActivity tabs = MoreTabs.openMore();
        // A directly built list screen is left through leaveBeforeTheAnswer before its list
        // arrives.
        LatestFragment screen = new LatestFragment().newInstance(false, R.color.colorThemeOne);
        MoreTabs.leaveBeforeTheAnswer(tabs, screen);
    }
}
