package app.supporters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velroro.dubaidesignweek.MoreScreens;
import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.StandIn;
import com.velroro.dubaidesignweek.ui.bottom_tab.TabActivity;
import com.velroro.dubaidesignweek.ui.web_view.WebViewFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SupportersFragmentTest {

    @Before
    public void setUp() {
        StandIn.start();
    }

    private static RecyclerView grid(RecyclerView sections, int section) {
        return sections.findViewHolderForAdapterPosition(section).itemView.findViewById(R.id.supporters_tab_grid_recyclerView);
    }

    @Test
    public void sectionsOfLogosPagedWithoutRepeatsAndOpened() {
        TabActivity tabs = MoreScreens.moreTab();
        SupportersFragment screen = MoreScreens.open(tabs, new SupportersFragment());
        RecyclerView sections = screen.getView().findViewById(R.id.supporters_recyclerview);
        assertEquals(3, sections.getAdapter().getItemCount());
        RecyclerView first = grid(sections, 0);
        assertEquals(3, ((GridLayoutManager) first.getLayoutManager()).getSpanCount());
        assertEquals(3, first.getAdapter().getItemCount());

        // the second page (the last two of the last section) merges in as the list is scrolled down
        sections.scrollBy(0, 5000);
        MoreScreens.idle(2);
        RecyclerView last = grid(sections, 2);
        assertEquals(6, last.getAdapter().getItemCount());
        // a logo without any link says so
        last.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.supporters_tab_sub_linear).performClick();
        assertEquals("No website link available.", ShadowToast.getTextOfLatestToast());

        // a logo with a page opens it
        sections.scrollToPosition(0);
        MoreScreens.idle(1);
        grid(sections, 0).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.supporters_tab_sub_linear).performClick();
        MoreScreens.idle(1);
        assertTrue(tabs.getSupportFragmentManager().getFragments().toString(), tabs.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof WebViewFragment);
        WebViewFragment web = (WebViewFragment) tabs.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        assertEquals("http://127.0.0.1/supporters/partner-co", web.getArguments().getString("detail_page_link"));
    }
}
