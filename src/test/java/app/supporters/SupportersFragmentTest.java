/*
 * Opens the supporters screen from the More tab and checks its nested lists: an outer RecyclerView
 * of sections, each holding a three-column grid of logos. One test scrolls down to bring in the
 * second page, then taps a logo to open a WebViewFragment with that logo's link. Another test
 * makes the next v2/supporters request answer 500 and reads the error popup. The last test leaves
 * before the answer arrives. Both helpers reach a section's grid through its adapter position, so
 * that section must be laid out when they are called.
 */
package app.supporters;

import static org.junit.Assert.assertEquals;


import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.more.MoreTabs;

import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.ui.bottom_tab.TabActivity;
import com.velroro.dubaidesignweek.ui.web_view.WebViewFragment;

import standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SupportersFragmentTest {

    /** A logo of a section shown on screen. */
    private static void tapLogo(RecyclerView sections, int section, int logo) {
        // The section's row holds its own grid RecyclerView, and the click goes to the logo's
        // inner linear layout, which is the view carrying the click listener.
        RecyclerView grid = sections.findViewHolderForAdapterPosition(section).itemView.findViewById(R.id.supporters_tab_grid_recyclerView);
        grid.findViewHolderForAdapterPosition(logo).itemView.findViewById(R.id.supporters_tab_sub_linear).performClick();
    }

    private static RecyclerView.Adapter<?> grid(RecyclerView sections, int section) {
        return ((RecyclerView) sections.findViewHolderForAdapterPosition(section).itemView.findViewById(R.id.supporters_tab_grid_recyclerView)).getAdapter();
    }

    @Test
    public void sectionsOfLogosPagedWithoutRepeatsAndOpened() throws Exception {
        TabActivity tabs = MoreTabs.openMore();
        RecyclerView sections = MoreTabs.open(tabs, new SupportersFragment()).getView().findViewById(R.id.supporters_recyclerview);
        // Three sections come back; the first has three logos spread over three spans.
        assertEquals(3, sections.getAdapter().getItemCount());
        RecyclerView first = sections.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.supporters_tab_grid_recyclerView);
        assertEquals(3, ((GridLayoutManager) first.getLayoutManager()).getSpanCount());
        assertEquals(3, first.getAdapter().getItemCount());

        // the second page (the last two of the last section) merges in as the list is scrolled down
        sections.scrollBy(0, 5000);
        MoreTabs.idle(2);
        // Section 2 holds six logos once the second page has merged in without repeating any
        // entries.
        assertEquals(6, grid(sections, 2).getItemCount());
        tapLogo(sections, 2, 1);
        MoreTabs.idle(1);
        WebViewFragment web = (WebViewFragment) tabs.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        // Logo 1 of section 2 opens a WebViewFragment whose detail_page_link argument is that
        // supporter's page.
        assertEquals("http://127.0.0.1/supporters/coffee-roasters", web.getArguments().getString("detail_page_link"));
    }

    @Test
    public void anErrorStatusShowsItsMessage() {
        TabActivity tabs = MoreTabs.openMore();
        // FAIL_NEXT is set before the fragment opens, so the first request for the list is the one
        // that fails.
        StandInServer.FAIL_NEXT.put("v2/supporters", 500);
        MoreTabs.open(tabs, new SupportersFragment());
        assertEquals("Failed with status 500",
                MoreTabs.popupText());
    }

    @Test
    public void leavingBeforeTheListComes() throws Exception {
        TabActivity tabs = MoreTabs.openMore();
        SupportersFragment screen = new SupportersFragment();
        MoreTabs.leaveBeforeTheAnswer(tabs, screen);
    }
}
