/*
 * Reaches HighlightFragment by tapping Explore's view-all link in a signed-in TabActivity. It then
 * checks paging, pull to refresh, favouriting, opening a detail and going back against the StandIn
 * server. setUp reads the first page of highlights straight from the API into served and waits
 * until the list shows that many rows. Every test therefore starts from a fully loaded list whose
 * order matches served. Row, heart, pull and request-count helpers are shared with
 * ExploreFragmentTest.
 */
package app.highlight.listing;

import static app.programme.ExploreFragmentTest.favourite;
import static app.programme.ExploreFragmentTest.idle;
import static app.programme.ExploreFragmentTest.pull;
import static app.programme.ExploreFragmentTest.requests;
import static app.programme.ExploreFragmentTest.row;
import static app.programme.ExploreFragmentTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.database.UserDatabaseHelper;
import app.directions.ProgrammeDetailFragment;
import app.programme.ExploreFragment;
import app.programme.ExploreFragmentTest;

import com.google.gson.Gson;
import com.like.LikeButton;
import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.StandIn;
import com.velroro.dubaidesignweek.api.ApiClient;
import com.velroro.dubaidesignweek.pojo.programme.ExploreAllItemsResponseDataObject.Highlight;
import com.velroro.dubaidesignweek.pojo.programme.ExploreAllItemsResponseDataObject.TopPick;
import com.velroro.dubaidesignweek.pojo.programme.ProgrammeFavoriteResponseDataObject;
import com.velroro.dubaidesignweek.ui.bottom_tab.TabActivity;
import com.velroro.dubaidesignweek.ui.login.LoginActivityTest;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

/** The highlights list, opened from Explore's "view all", against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HighlightFragmentTest {
    private UserDatabaseHelper db;
    private TabActivity tabs;
    private ExploreFragment explore;
    private HighlightFragment highlights;
    private RecyclerView list;
    /**
     * The server's first page, fetched before the screen loads it, is used as the expected order
     * and count.
     */
    private List<Highlight> served;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        db = new UserDatabaseHelper(RuntimeEnvironment.getApplication());
        ExploreFragmentTest.signIn(db);
        served = ApiClient.instance.getApi().getHighlight(1).execute().body().getData();
        tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        explore = (ExploreFragment) tabs.getSupportFragmentManager().getFragments().get(0);
        // Explore must finish loading its top picks before view all is tapped, or the click may
        // land on an unready screen.
        StandIn.await(() -> ((RecyclerView) explore.requireView().findViewById(R.id.explore_top_picks_recycler_view)).getAdapter() != null);
        idle();
        explore.requireView().findViewById(R.id.explore_featured_view_all_textView).performClick();
        idle();
        highlights = (HighlightFragment) shown(tabs);
        list = highlights.requireView().findViewById(R.id.highlight_recyclerview);
        StandIn.await(() -> list.getAdapter().getItemCount() == served.size());
    }

    @After
    public void tearDown() {
        // a heart's own request may still be running: its answer must not reach the next test's setup
        StandIn.settle();
        db.clearUsers();
    }

    private LikeButton heart(int position) {
        // Takes the row at position through the shared row helper, then its heart button.
        return row(highlights, R.id.highlight_recyclerview, position).findViewById(R.id.highlight_listing_tab_favorite_button);
    }

    @Test
    public void highlightsArePagedRefreshedOpenedFavouritedAndLeft() throws Exception {
        // a highlight that is also a top pick, and another one
        List<TopPick> picks = ApiClient.instance.getApi().getTopPicksItems(1).execute().body().getData();
        // Walks highlights from the start until it finds one whose id is also among the top picks.
        // h is that highlight's index and pick its top-pick index. The loop needs such a highlight
        // to exist in served.
        int h = -1;
        int pick = -1;
        while (pick < 0) {
            h++;
            for (int i = 0; i < picks.size(); i++) if (picks.get(i).getId().equals(served.get(h).getId())) pick = i;
        }
        // other is any highlight but h: index 1 when h is 0, otherwise 0.
        int other = h == 0 ? 1 : 0;
        // pick is reassigned in the loop, so it is copied into an effectively final variable the
        // later lambda can read.
        int topPick = pick;

        // favourited elsewhere; a pull to refresh shows it
        ApiClient.instance.getApi().setProgrammeFavorite(served.get(other).getId()).execute();
        pull(highlights.requireView().findViewById(R.id.highlight_swipeRefreshLayout));
        StandIn.await(() -> {
            // The row is scrolled into view on each poll, because a row off screen has no view
            // holder to inspect.
            list.scrollToPosition(other);
            idle();
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(other);
            return row != null && ((LikeButton) row.itemView.findViewById(R.id.highlight_listing_tab_favorite_button)).isLiked();
        });

        // The log is cleared so the request count below starts from this scrolling.
        ShadowLog.clear();
        StandIn.await(() -> {
            // Scrolling to the top and back to the bottom on each poll keeps asking for further
            // pages until at least three highlights requests are seen.
            list.scrollBy(0, -100000);
            list.scrollBy(0, 100000);
            return requests("programme/highlights") >= 3;
        });
        idle();
        // Despite the extra page requests, the list still holds exactly the served rows.
        assertEquals(served.size(), list.getAdapter().getItemCount());

        String id = served.get(h).getId();
        LikeButton heart = heart(h);
        heart.performClick();
        StandIn.await(() -> favourite(id));
        assertTrue(heart.isLiked());

        row(highlights, R.id.highlight_recyclerview, 1).performClick();
        idle();
        Fragment detail = shown(tabs);
        assertTrue(detail instanceof ProgrammeDetailFragment);
        assertEquals(served.get(1).getId(), detail.requireArguments().getString("programme_id"));
        // The detail is told it was opened from the Highlight page.
        assertEquals("Highlight", detail.requireArguments().getString("page"));
        tabs.onBackPressed();
        idle();
        // Back returns to the same highlights instance, not a rebuilt one.
        assertSame(highlights, shown(tabs));

        highlights.requireView().findViewById(R.id.highlight_toolbar_back).performClick();
        idle();
        assertSame(explore, shown(tabs));
        // the host passed the favourite on to Explore's top picks
        StandIn.await(() -> ((LikeButton) row(explore, R.id.explore_top_picks_recycler_view, topPick)
                .findViewById(R.id.top_picks_listing_tab_favorite_button)).isLiked());
    }

    @Test
    public void aFailedFavouriteLeavesTheHeartAsItWas() {
        LikeButton heart = heart(0);
        heart.performClick();
        // Feeds an unsuccessful answer straight into the callback for row 0; the heart the click
        // turned on must be turned back off.
        highlights.onFavoriteUpdated(new Gson().fromJson("{'success':false,'errors':['Programme is closed']}",
                ProgrammeFavoriteResponseDataObject.class), heart, 0);
        assertFalse(heart.isLiked());
    }

    @Test
    public void aPullEmptiesTheRowsAtOnceAndErrorStatusesShowTheirError() throws Exception {
        // the rows go with the list while the answer is awaited: scrolling there and back is safe
        pull(highlights.requireView().findViewById(R.id.highlight_swipeRefreshLayout));
        list.scrollBy(0, 100000);
        list.scrollBy(0, -100000);
        // Scrolling to the end and back right after the pull, while the rows are gone, must not
        // fail, and the full page must still arrive.
        StandIn.await(() -> list.getAdapter().getItemCount() == served.size());

        StandInServer.FAIL_NEXT.put("programme/favourite", 500);
        heart(0).performClick();
        // The dialog text carries a leading space before the status message.
        StandIn.await(() -> " Failed with status 500".equals(LoginActivityTest.dialogText(R.id.text)));
        // Dismissed so the next wait reads a new dialog rather than this one, which already has
        // the same text.
        ShadowDialog.getLatestDialog().dismiss();
        StandInServer.FAIL_NEXT.put("programme/highlights", 500);
        pull(highlights.requireView().findViewById(R.id.highlight_swipeRefreshLayout));
        StandIn.await(() -> " Failed with status 500".equals(LoginActivityTest.dialogText(R.id.text)));
    }
}
