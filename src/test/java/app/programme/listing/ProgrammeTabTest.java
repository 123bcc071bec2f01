/*
 * Robolectric tests that drive the Programme tab of a TabActivity through the StandIn server,
 * checking what each day page lists and how it behaves. setUp signs in a new user, selects tab 1,
 * waits and keeps the visible ProgrammeFragment. Each test finds a day's child page by its
 * "selectedDate" argument, polls with until() until the answer is laid out, and reads rows back
 * through the static helpers. Some of those helpers are public or package-visible so other tests
 * can use them. The tall h2000dp screen lets every row of a page be laid out as a RecyclerView
 * child, which titles() and row() depend on.
 */
package app.programme.listing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.database.UserDatabaseHelper;
import app.directions.ProgrammeDetailFragment;
import app.more.MoreTabs;
import app.programme.ExploreFragment;
import app.programme.first.ProgrammeFirstFragment;
import app.promotion.detail.PromotionDetailFragment;

import com.google.android.material.tabs.TabLayout;
import com.like.LikeButton;
import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.StandIn;
import com.velroro.dubaidesignweek.api.ApiClient;
import com.velroro.dubaidesignweek.ui.bottom_tab.TabActivity;
import com.velroro.dubaidesignweek.ui.programme.filter.FliterActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The Programme tab (tab 1 of TabActivity) for a freshly registered, signed-in user. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ProgrammeTabTest {
    /**
     * Built fresh for each test by setUp; other tests reuse the activity for the Explore tab and
     * for pushed fragments.
     */
    private TabActivity tabs;
    /**
     * The fragment that is visible right after tab 1 is selected; the day pages are children of
     * its child fragment manager.
     */
    private ProgrammeFragment programme;

    /**
     * Order matters: the user must be signed in before the activity is built, and the tab must be
     * selected and idled before top() can find the Programme fragment.
     */
    @Before
    public void setUp() throws Exception {
        MoreTabs.signInNewUser();
        tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        ((TabLayout) tabs.findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        programme = (ProgrammeFragment) top();
    }

    /**
     * Removes the users that setUp registered, so each test starts with a fresh registration.
     */
    @After
    public void tearDown() {
        new UserDatabaseHelper(RuntimeEnvironment.getApplication()).clearUsers();
    }

    /**
     * Moves the paused main looper two seconds of fake time ahead, running posted and delayed work
     * such as fragment transactions and layout.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Waits for the stand-in's answer, moving the clock on for replies handed over after a delay. */
    private static void until(BooleanSupplier done) {
        // Each poll advances the clock by only 200 ms, so a condition is checked again soon after
        // each reply is delivered.
        StandIn.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return done.getAsBoolean();
        });
    }

    /**
     * Returns the last visible fragment in the manager's list, or null if none is visible, so a
     * pushed detail screen wins over the tab underneath it.
     */
    private Fragment top() {
        Fragment shown = null;
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) shown = f;
        }
        return shown;
    }

    private View page(String date) {
        return page(programme, date);
    }

    /**
     * Matches on the child's "selectedDate" argument. A child without arguments would throw a
     * NullPointerException, and no match fails the test with an AssertionError.
     */
    public static View page(ProgrammeFragment programme, String date) {
        for (Fragment f : programme.getChildFragmentManager().getFragments()) {
            if (date.equals(f.getArguments().getString("selectedDate"))) return f.getView();
        }
        throw new AssertionError("no page for " + date);
    }

    private void click(int id) {
        programme.getView().findViewById(id).performClick();
        idle();
    }

    /**
     * Reads only the rows that are laid out as children, not the adapter's full count, so on a
     * short screen it sees just the visible part of the list.
     */
    public static List<String> titles(View page) {
        RecyclerView list = page.findViewById(R.id.programme_first_recycler_view);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(text(list.getChildAt(i), R.id.programme_listing_tab_title_textView));
        return out;
    }

    /**
     * Fails the test if no laid-out row has that exact title.
     */
    static View row(View page, String title) {
        RecyclerView list = page.findViewById(R.id.programme_first_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(text(list.getChildAt(i), R.id.programme_listing_tab_title_textView))) return list.getChildAt(i);
        }
        throw new AssertionError(title + " not listed");
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static LikeButton heart(View row) {
        return row.findViewById(R.id.programme_listing_tab_favorite_button);
    }

    /**
     * Both conditions are needed: the no-data view must be shown and must hold the no_programme
     * text, because the same view also carries the offline message.
     */
    static boolean empty(View page) {
        return page.findViewById(R.id.programme_first_no_data_textView).isShown()
                && text(page, R.id.programme_first_no_data_textView).equals(page.getContext().getString(R.string.no_programme));
    }

    @Test
    public void eachDayListsItsProgrammesAndRefreshes() throws Exception {
        TabLayout days = programme.getView().findViewById(R.id.programme_tabs);
        // Six day tabs; each tab's custom view shows the day number and the weekday name
        // separately.
        assertEquals(6, days.getTabCount());
        assertEquals("09", text(days.getTabAt(0).getCustomView(), R.id.date_textView));
        assertEquals("Mon", text(days.getTabAt(0).getCustomView(), R.id.day_textView));
        View d9 = page("2020-11-09");
        // Waiting for exactly five rows also checks that the first day's page is not padded with
        // rows from other days.
        until(() -> titles(d9).size() == 5);
        assertEquals(List.of("Material Matters", "Designing for Heat", "Light Lines", "Shade Structures", "Furniture Now"), titles(d9));
        View heat = row(d9, "Designing for Heat");
        assertEquals("Talk", text(heat, R.id.programme_listing_tab_category_textView));
        assertEquals("at The Courtyard", text(heat, R.id.programme_listing_tab_location_textView));
        assertEquals("09 Nov, 2020", text(heat, R.id.programme_listing_tab_date_textView));
        assertFalse(heart(heat).isLiked());
        View d13 = page("2020-11-13");
        // The last day has no entries, so its page shows the no_programme message instead of rows.
        until(() -> empty(d13));

        // Pull to refresh reads page 1 again: a schedule entry made elsewhere shows.
        assertTrue(ApiClient.instance.getApi().addToSchedule("2", "2020-11-09", "", "").execute().body().getSuccess());
        // SwipeRefreshLayout has no public way to fire its listener, so the private mListener
        // field is read by reflection and onRefresh is called directly, as a pull would do.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(d9.findViewById(R.id.programme_first_swipeRefreshLayout))).onRefresh();
        // a row tapped before the answer comes is no longer listed: nothing opens
        row(d9, "Furniture Now").performClick();
        // The row was rebound once the refresh began, so the tap finds no item and the tab stays
        // on top.
        assertEquals(programme, top());
        // The refreshed first page now includes the schedule entry added through the API above, so
        // that row's heart shows as liked.
        until(() -> titles(d9).contains("Designing for Heat") && heart(row(d9, "Designing for Heat")).isLiked());
    }

    /**
     * The shorter h600dp screen keeps some rows off screen, so scrolling reaches the end of the
     * list and asks for the next page.
     */
    @Test
    @Config(qualifiers = "h600dp")
    public void scrollingToTheEndLoadsTheNextPage() {
        View d12 = page("2020-11-12");
        RecyclerView list = d12.findViewById(R.id.programme_first_recycler_view);
        // The first page holds ten items; the eleventh comes only from the next-page request.
        until(() -> list.getAdapter().getItemCount() == 10);
        // a next page answered with an error keeps the rows, and a later scroll asks again
        StandIn.settle();
        // StandIn.settle() runs first so that the queued 500 is taken by the request the scroll
        // makes.
        StandInServer.FAIL_NEXT.put("programme/all_programmes", 500);
        list.scrollBy(0, 5000);
        StandIn.settle();
        idle();
        // After a failed next page the ten rows stay, and the no-data message is not shown.
        assertFalse(d12.findViewById(R.id.programme_first_no_data_textView).isShown());
        // Scrolling up a little and then down again crosses the end of the list once more, which
        // asks for the failed page again.
        list.scrollBy(0, -100);
        list.scrollBy(0, 5000);
        until(() -> list.getAdapter().getItemCount() == 11);
        list.scrollBy(0, 5000);
        idle();
        // The new row lies past the end of the old list, so titles() sees it only after one more
        // scroll.
        assertTrue(titles(d12).contains("Studio Crit 11"));
    }

    @Test
    public void searchFiltersEveryDay() {
        View d9 = page("2020-11-09");
        View d10 = page("2020-11-10");
        until(() -> titles(d10).size() == 6);
        // The first click opens the search field; the second click below closes it and brings the
        // unfiltered lists back.
        click(R.id.programme_toolbar_search);
        ((SearchView) programme.getView().findViewById(R.id.search)).setQuery("HEAT", true);
        // a row tapped before the answer comes is no longer listed: nothing opens
        row(d10, "Material Matters").performClick();
        // The filter rebinds the rows, so the stale tap opens nothing.
        assertEquals(programme, top());
        // The query is in upper case, yet it matches the mixed-case title, and only on the first
        // day. The second day ends empty.
        until(() -> titles(d9).equals(List.of("Designing for Heat")) && empty(d10));
        click(R.id.programme_toolbar_search);
        until(() -> titles(d10).size() == 6 && titles(d9).size() == 5);
    }

    @Test
    public void heartSchedulesTheDayAndFavouritesListIt() {
        View d9 = page("2020-11-09");
        View d10 = page("2020-11-10");
        until(() -> titles(d10).size() == 6 && titles(d9).size() == 5);
        LikeButton heart = heart(row(d10, "Material Matters"));
        heart.performClick();
        // The heart stays unset until the schedule call answers, so the test waits for it.
        until(heart::isLiked);

        // Favourites only: what this user scheduled, on that day only.
        click(R.id.programme_toolbar_favorite);
        // The favourite filter keeps only the item scheduled on its own day: the second day shows
        // just that row, and the first day, where it is not scheduled, shows the empty message.
        until(() -> titles(d10).equals(List.of("Material Matters")) && empty(d9));
        // the filter screen counts the same favourites
        click(R.id.programme_toolbar_filter);
        // The filter button only starts an intent; the next started activity is built from that
        // intent so its count can be read.
        Button result = Robolectric.buildActivity(FliterActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get()
                .findViewById(R.id.filter_result_button);
        until(() -> result.getText().toString().equals("1 result"));
        assertTrue(result.isEnabled());
        click(R.id.programme_toolbar_favorite);
        until(() -> titles(d10).size() == 6 && titles(d9).size() == 5);
        // The heart is kept per day: liked on the day it was set, not on the other day that lists
        // the same title.
        assertTrue(heart(row(d10, "Material Matters")).isLiked());
        assertFalse(heart(row(d9, "Material Matters")).isLiked());

        // The host passed it on: Explore's top pick shows the heart.
        ((TabLayout) tabs.findViewById(R.id.tabs)).getTabAt(0).select();
        idle();
        // Tab 0 shows the Explore fragment; its top picks are searched by title because their
        // order is not fixed by this test.
        RecyclerView picks = ((ExploreFragment) top()).getView().findViewById(R.id.explore_top_picks_recycler_view);
        View pick = null;
        for (int i = 0; i < picks.getChildCount(); i++) {
            if (text(picks.getChildAt(i), R.id.top_picks_listing_tab_title_textView).equals("Material Matters")) pick = picks.getChildAt(i);
        }
        LikeButton pickHeart = pick.findViewById(R.id.top_picks_listing_tab_favorite_button);
        assertTrue(pickHeart.isLiked());

        // Taken off Explore's favourites: the open Programme tab's heart follows, on the day it was set.
        pickHeart.performClick();
        ((TabLayout) tabs.findViewById(R.id.tabs)).getTabAt(1).select();
        // Unliking on Explore clears the heart on the day page that was marked, once Programme is
        // shown again.
        until(() -> !heart(row(d10, "Material Matters")).isLiked());
    }

    @Test
    public void rowsOpenTheirDetailWhichHearsOfChanges() {
        View d10 = page("2020-11-10");
        until(() -> titles(d10).size() == 6);
        // a tap while the rows are rebound opens nothing
        idle();
        ((RecyclerView) d10.findViewById(R.id.programme_first_recycler_view)).getAdapter().notifyDataSetChanged();
        row(d10, "Future Craft").performClick();
        assertEquals(programme, top());
        // The first detail is closed with back before the second row is tapped, so the second
        // detail is the one still open after the loop.
        for (String title : new String[]{"Future Craft", "Clay and Code"}) {
            idle();
            row(d10, title).performClick();
            idle();
            Fragment detail = top();
            assertTrue(detail instanceof ProgrammeDetailFragment);
            until(() -> text(detail.getView(), R.id.programme_detail_title_textView).equals(title));
            if (title.equals("Future Craft")) tabs.onBackPressed();
        }
        // A schedule change from another screen reaches the open detail (markScheduled).
        RecyclerView slots = top().getView().findViewById(R.id.programme_detail_dates_recycler_view);
        // The call is made on the Programme fragment while the detail is on top; the first date
        // slot's solid background shows the detail was updated.
        programme.updateAllDaysFavorite("3", true, "2020-11-10");
        idle();
        assertEquals(R.drawable.personal_calendar_solid_background, shadowOf(slots.getChildAt(0)
                .findViewById(R.id.personal_calendar_linearlayout).getBackground()).getCreatedFromResId());
    }

    @Test
    public void promotionRowsOpenThePromotion() {
        // Built by hand with isFavorite "3", the value the error test pairs with the v2/promotion
        // list, and no day, so it lists promotions instead of programmes.
        ProgrammeFirstFragment promotions = new ProgrammeFirstFragment();
        Bundle args = new Bundle();
        args.putString("isFavorite", "3");
        args.putString("selectedDate", "");
        promotions.setArguments(args);
        tabs.pushFragment(promotions);
        until(() -> titles(promotions.getView()).size() == 10);
        idle();
        ((RecyclerView) promotions.getView().findViewById(R.id.programme_first_recycler_view)).getChildAt(0).performClick();
        idle();
        assertTrue(top() instanceof PromotionDetailFragment);
        // Tapping the first row opens that promotion's detail with promotion_id "1".
        assertEquals("1", top().getArguments().getString("promotion_id"));
    }

    @Test
    public void openedOfflineASwipeLoadsTheListAndHeartsShowTheirDay() throws Exception {
        ConnectivityManager network = (ConnectivityManager) tabs.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network makes the fragment treat the device as offline; the original info
        // is kept so it can be restored.
        shadowOf(network).setActiveNetworkInfo(null);
        // The API call still goes through here; only the fragment's own connectivity check sees
        // the device as offline.
        assertTrue(ApiClient.instance.getApi().addToSchedule("1", "2020-11-11", "", "").execute().body().getSuccess());
        ProgrammeFirstFragment every = new ProgrammeFirstFragment();
        Bundle args = new Bundle();
        args.putString("isFavorite", "0");
        args.putString("selectedDate", "");
        every.setArguments(args);
        tabs.pushFragment(every);
        idle();
        // Offline, the no-data view shows the no_internet text followed directly by the
        // swipe_down_to_refresh text.
        assertEquals(tabs.getString(R.string.no_internet) + tabs.getString(R.string.swipe_down_to_refresh),
                text(every.getView(), R.id.programme_first_no_data_textView));

        shadowOf(network).setActiveNetworkInfo(online);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(every.getView().findViewById(R.id.programme_first_swipeRefreshLayout))).onRefresh();
        until(() -> titles(every.getView()).contains("Material Matters"));
        // scheduled on its last day only, it is not liked where no day is chosen
        assertFalse(heart(row(every.getView(), "Material Matters")).isLiked());
    }

    @Test
    public void errorStatusesShowTheirErrors() {
        View d10 = page("2020-11-10");
        until(() -> titles(d10).size() == 6);
        StandIn.settle();
        StandInServer.FAIL_NEXT.put("programme/add_to_schedule", 500);
        heart(row(d10, "Material Matters")).performClick();
        // A failed schedule call shows one failure popup.
        until(() -> StandIn.failedPopups() == 1);
        // the first page of each kind of list
        String[][] lists = {{"0", "programme/all_programmes"}, {"1", "programme/get_all_scheduled_programmes_for_date"},
                {"2", "programme/get_all_scheduled_programmes_for_date"}, {"3", "v2/promotion"}};
        // Each list asks for its first page from its own path, and isFavorite "1" and "2" share
        // one path. A failure is queued on that path before the fragment is pushed.
        for (int i = 0; i < lists.length; i++) {
            StandInServer.FAIL_NEXT.put(lists[i][1], 500);
            ProgrammeFirstFragment list = new ProgrammeFirstFragment();
            Bundle args = new Bundle();
            args.putString("isFavorite", lists[i][0]);
            args.putString("selectedDate", "2020-11-10");
            list.setArguments(args);
            tabs.pushFragment(list);
            // One popup came from the heart, so after list i the count is i + 2; for example the
            // "0" list makes two, and the "3" list makes five.
            int shown = i + 2;
            until(() -> StandIn.failedPopups() == shown);
        }
    }
}
