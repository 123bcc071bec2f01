/*
 * Drives TabActivity's Explore tab under Robolectric and checks what the page shows against the
 * answers the same API client returns when called directly. setUp starts StandIn and fetches the
 * explore-all answer once into served, which every test uses as the expected data. tearDown clears
 * stored users so that each test starts signed out. The static helpers take all their state as
 * arguments, while the private ones act on the tabs activity that open builds. Most actions are
 * followed by idle() or a StandIn.await condition, because answers arrive asynchronously and views
 * change only once the main looper runs.
 */
package app.programme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.database.UserDatabaseHelper;
import app.directions.ProgrammeDetailFragment;
import app.highlight.listing.HighlightFragment;
import app.latest.LatestFragment;
import app.latest.detail.LatestDetailFragment;
import app.programme.listing.ProgrammeFragment;
import app.remoteconfig.RemoteConfigDefaults;
import app.remoteconfig.RemoteConfigManager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.like.LikeButton;
import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.StandIn;
import com.velroro.dubaidesignweek.api.API;
import com.velroro.dubaidesignweek.api.ApiClient;
import com.velroro.dubaidesignweek.pojo.login.LoginResponseDataObject;
import com.velroro.dubaidesignweek.pojo.programme.ExploreAllItemsResponseDataObject;
import com.velroro.dubaidesignweek.pojo.programme.ProgrammeFavoriteResponseDataObject;
import com.velroro.dubaidesignweek.pojo.push_notification.PushNotificationObject;
import com.velroro.dubaidesignweek.pojo.supporters.SupportersResponseDataObject;
import com.velroro.dubaidesignweek.ui.bottom_tab.TabActivity;
import com.velroro.dubaidesignweek.ui.login.LoginActivity;
import com.velroro.dubaidesignweek.ui.login.LoginActivityTest;
import com.velroro.dubaidesignweek.ui.web_view.WebViewFragment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kotlin.Unit;

import standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The Explore tab (TabActivity's tab 0) and what it opens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ExploreFragmentTest {
    private API api;
    private UserDatabaseHelper db;
    private TabActivity tabs;
    /**
     * The explore-all data as fetched in setUp; sizes, ids and titles on the page are compared
     * with it, so the page must be loaded from the same server state.
     */
    private ExploreAllItemsResponseDataObject.Data served;

    @Before
    public void setUp() throws IOException {
        StandIn.start();
        api = ApiClient.instance.getApi();
        db = new UserDatabaseHelper(RuntimeEnvironment.getApplication());
        // Fetched before any activity is built, so this request is never counted by requests(),
        // which only counts after a ShadowLog.clear() in each test.
        served = api.getExploreAllItems().execute().body().getData();
    }

    @After
    public void tearDown() {
        // Users saved by signIn or the session-error test live in the app database; clearing them
        // keeps one test's login from leaking into the next.
        db.clearUsers();
    }

    /** A new user (no favourites yet), signed in as the app keeps it. */
    public static LoginResponseDataObject.UserInfo signIn(UserDatabaseHelper db) throws IOException {
        // A fresh random id makes each call register a new account, so it has no favourites, and
        // the same id builds a unique email.
        String id = UUID.randomUUID().toString();
        LoginResponseDataObject.Data data = ApiClient.instance.getApi().getSocialRegisterDetails("facebook", id,
                "android", "device-1", "Test", "User", id + "@example.com", "").execute().body().getData();
        // Saving the user and token is what makes the app treat the session as signed in; the
        // server answer itself is not kept anywhere else.
        db.saveUser(data.getUserInfo(), data.getToken());
        return data.getUserInfo();
    }

    public static void idle() {
        // Runs every main-looper task due within the next two seconds of simulated time, enough
        // for posted UI updates and short delays after clicks or tab changes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The fragment on top of the current tab. */
    public static Fragment shown(FragmentActivity activity) {
        // The fragment manager lists fragments in the order they were added, so the last visible
        // one with a view wins, which is the screen pushed on top; returns null if none is
        // visible.
        Fragment top = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isVisible() && f.getView() != null) top = f;
        }
        return top;
    }

    /** The app's pull-to-refresh listener, as a pull far enough down calls it. */
    public static void pull(SwipeRefreshLayout layout) throws Exception {
        // SwipeRefreshLayout keeps its listener in this private field; reading it by reflection
        // runs the app's refresh without faking a drag gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    public static boolean favourite(String programmeId) {
        try {
            // Reads the favourite flag from the server's programme detail, the first entry of its
            // data, rather than from any heart on screen.
            return ApiClient.instance.getApi().getProgrammeDetail(programmeId).execute().body().getData().get(0).getIsFavourite();
        } catch (IOException e) {
            // Wrapping the checked exception lets this be called inside StandIn.await lambdas,
            // which cannot throw IOException.
            throw new UncheckedIOException(e);
        }
    }

    /** A list row, scrolled into view. */
    public static View row(Fragment f, int listId, int position) {
        RecyclerView list = f.requireView().findViewById(listId);
        // A RecyclerView only has holders for rows on screen, so the row is scrolled to and the
        // looper idled before the holder is looked up.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private ExploreFragment open(Intent intent) {
        tabs = Robolectric.buildActivity(TabActivity.class, intent).setup().get();
        // Assumes Explore is the first fragment TabActivity adds, as tab 0.
        ExploreFragment explore = (ExploreFragment) tabs.getSupportFragmentManager().getFragments().get(0);
        // The top-picks list gets an adapter once the explore answer has been applied, so this
        // waits for the page to be filled before tests read it.
        StandIn.await(() -> list(explore, R.id.explore_top_picks_recycler_view).getAdapter() != null);
        idle();
        return explore;
    }

    private static RecyclerView list(Fragment f, int id) {
        return f.requireView().findViewById(id);
    }

    private static int count(Fragment f, int id) {
        return list(f, id).getAdapter().getItemCount();
    }

    private static <T extends View> T view(Fragment f, int id) {
        return f.requireView().findViewById(id);
    }

    private static String text(Fragment f, int id) {
        return ((TextView) view(f, id)).getText().toString();
    }

    private void click(Fragment f, int id) {
        // Every click idles afterwards, so the fragment transactions or dialogs it starts are in
        // place before the next lookup.
        view(f, id).performClick();
        idle();
    }

    private void select(int tab) {
        ((TabLayout) tabs.findViewById(R.id.tabs)).getTabAt(tab).select();
        idle();
    }

    private void back() {
        tabs.onBackPressed();
        idle();
    }

    private static int indexOf(List<? extends ExploreAllItemsResponseDataObject.Item> items, String id) {
        int i = 0;
        while (!items.get(i).getId().equals(id)) i++;
        return i;
    }

    @Test
    public void explorePageShowsItsSectionsHidesEmptyOnesAndRefreshes() throws Exception {
        signIn(db);
        ExploreFragment explore = open(new Intent());
        assertEquals(served.getTopPicks().size(), count(explore, R.id.explore_top_picks_recycler_view));
        assertEquals(served.getUpcomingProgrammes().size(), count(explore, R.id.explore_upcoming_programme_recycler_view));
        assertEquals(served.getHighlights().size(), count(explore, R.id.explore_featured_recycler_view));
        assertEquals(served.getLatest().size(), count(explore, R.id.explore_latest_recycler_view));
        String dontMiss = served.getDontMissTomorrow().get(0).getId();
        assertEquals(served.getDontMissTomorrow().get(0).getTitle(), text(explore, R.id.explore_dont_miss_tomorrow_title_textView));
        // Sponsors map to views out of order: sponsor 0 goes to the _second view, sponsor 1 to the
        // unsuffixed one, and sponsor 2 to _third.
        assertEquals(served.getSponsors().get(0).getHeading_title(), text(explore, R.id.explore_supportors_textView_second));
        assertEquals(served.getSponsors().get(1).getHeading_title(), text(explore, R.id.explore_supportors_textView));
        assertEquals(served.getSponsors().get(2).getHeading_title(), text(explore, R.id.explore_supportors_textView_third));
        // The progress view is INVISIBLE rather than GONE once the answer has been shown.
        assertEquals(View.INVISIBLE, view(explore, R.id.explore_progress_view).getVisibility());

        int[] sections = {R.id.explore_top_picks_relativelayout, R.id.explore_upcoming_programme_relativelayout,
                R.id.explore_featured_relativelayout, R.id.explore_latest_relativelayout,
                R.id.explore_dont_miss_tomorrow_relativelayout, R.id.explore_supporters_relativelayout};
        // Gson reads single-quoted JSON because it is lenient by default. With every list empty
        // and no sponsors key, all six sections, supporters included, must turn GONE.
        explore.showExploreAll(new Gson().fromJson("{'success':true,'data':{'top_picks':[],'upcoming_programmes':[],"
                + "'highlights':[],'latest':[],'dont_miss_tomorrow':[]}}", ExploreAllItemsResponseDataObject.class));
        idle();
        for (int id : sections) assertEquals(View.GONE, view(explore, id).getVisibility());

        // favourited elsewhere; a pull to refresh reloads the page, which shows the sections again
        api.setProgrammeFavorite(dontMiss).execute();
        pull(view(explore, R.id.explore_swipeRefreshLayout));
        StandIn.await(((LikeButton) view(explore, R.id.explore_dont_miss_tomorrow_favorite_button))::isLiked);
        idle();
        for (int id : sections) assertEquals(View.VISIBLE, view(explore, id).getVisibility());
        // After the reload the top-picks count equals the first load's, so a refresh replaces the
        // list rather than appending to it.
        assertEquals(served.getTopPicks().size(), count(explore, R.id.explore_top_picks_recycler_view));
    }

    @Test
    public void aSessionErrorOpensTheReLoginDialog() throws Exception {
        LoginResponseDataObject.UserInfo user = signIn(db);
        // Same user, but saved with a token the server did not issue, so the first authenticated
        // call after launch gets a session error.
        db.clearUsers();
        db.saveUser(user, "expired-token");
        tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        // The activity is built without going through open(), since the page never fills; the test
        // waits only for the re-login dialog.
        StandIn.await(() -> reLogin() != null);
        assertTrue(reLogin().isShowing());
        reLogin().findViewById(R.id.login_button).performClick();
        Intent login = shadowOf(tabs).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is started with tag "confirmEmail". Before finishing TabActivity, the
        // dialog's button has already removed the stored token.
        assertEquals("confirmEmail", login.getStringExtra("tag"));
        assertNull(db.getUserToken());
        assertTrue(tabs.isFinishing());
    }

    public static Dialog reLogin() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The re-login dialog is recognised by containing a login_button view; returns null
            // while no such dialog has been shown.
            if (d.findViewById(R.id.login_button) != null) return d;
        }
        return null;
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPagesWithoutRepeats() throws Exception {
        ExploreFragment explore = open(new Intent());
        int[] lists = {R.id.explore_top_picks_recycler_view, R.id.explore_upcoming_programme_recycler_view,
                R.id.explore_featured_recycler_view, R.id.explore_latest_recycler_view};
        // Paths match the four lists in order. Each one is searched for in the GET log lines, so
        // it must be specific enough not to match another list's request.
        String[] paths = {"v2/programme/top_picks_items", "programme/all_upcoming_programmes", "programme/highlights", "v2/news"};
        // Expected contents, fetched directly: two pages each of top picks, highlights and latest,
        // and three of upcoming, merged by id so repeats count once.
        List<Set<String>> pages = List.of(ids(api.getTopPicksItems(1).execute().body().getData(), api.getTopPicksItems(2).execute().body().getData()),
                ids(api.getAllUpcomingProgrammes(1).execute().body().getData(), api.getAllUpcomingProgrammes(2).execute().body().getData(),
                        api.getAllUpcomingProgrammes(3).execute().body().getData()),
                ids(api.getHighlight(1).execute().body().getData(), api.getHighlight(2).execute().body().getData()),
                ids(api.getLatest(1).execute().body().getData(), api.getLatest(2).execute().body().getData()));
        for (int i = 0; i < lists.length; i++) {
            RecyclerView list = list(explore, lists[i]);
            String path = paths[i];
            // Clearing the log makes requests(path) count only this list's scrolls.
            ShadowLog.clear();
            // a third request goes out only once the first two answers have been taken in
            StandIn.await(() -> {
                // Scrolling back to the start and then past the end gives every poll a fresh
                // scroll that reaches the last row, so the list asks for its next page again on
                // each try.
                list.scrollBy(-100000, 0);
                list.scrollBy(100000, 0);
                return requests(path) >= 3;
            });
            // Lets the last page's answer arrive before counting, otherwise the adapter could
            // still be one page short.
            StandIn.settle();
            idle();
            // The path is the assertion message. An equal count to the set of distinct ids means
            // every page arrived and no item was added twice.
            assertEquals(path, pages.get(i).size(), list.getAdapter().getItemCount());
        }
        // upcoming has a second page (the first is full): its items came in after the first page's
        assertTrue(pages.get(1).size() > served.getUpcomingProgrammes().size());
    }

    @Test
    public void aScrollWhileOfflineLeavesTheNextPageToALaterScroll() {
        ExploreFragment explore = open(new Intent());
        ConnectivityManager connectivity = (ConnectivityManager) tabs.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network info is kept so it can be put back after the offline scroll.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        RecyclerView list = list(explore, R.id.explore_top_picks_recycler_view);
        // With no active network the app sees itself offline when the scroll reaches the end.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        list.scrollBy(100000, 0);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        ShadowLog.clear();
        // The offline scroll must not block later loads: after going back online, repeated scrolls
        // to the end must send at least one top-picks request.
        StandIn.await(() -> {
            list.scrollBy(-100000, 0);
            list.scrollBy(100000, 0);
            return requests("v2/programme/top_picks_items") >= 1;
        });
        StandIn.settle();
    }

    /**
     * Pages hold different item types, so getId is called by reflection. The set drops ids that
     * appear on more than one page, so its size is the number of distinct items.
     */
    private static Set<String> ids(List<?>... pages) throws Exception {
        Set<String> ids = new HashSet<>();
        for (List<?> page : pages) {
            for (Object item : page) ids.add((String) item.getClass().getMethod("getId").invoke(item));
        }
        return ids;
    }

    public static int requests(String path) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only request lines that begin with "--> GET" and contain the path are counted;
            // responses and other log lines are ignored.
            if (item.msg != null && item.msg.startsWith("--> GET") && item.msg.contains(path)) n++;
        }
        return n;
    }

    @Test
    public void heartsFollowTheAnswerAndTheHostHearsOfIt() throws Exception {
        signIn(db);
        ExploreFragment explore = open(new Intent());
        // the More tab's highlights list, open in its tab: the host passes Explore's favourites on to it
        select(4);
        // Opens the More tab's highlights list, which stays open in tab 4 while the test returns
        // to Explore, so it can later be checked for a favourite made on Explore.
        click(shown(tabs), R.id.more_highlights_textView);
        HighlightFragment moreHighlights = (HighlightFragment) shown(tabs);
        StandIn.await(() -> count(moreHighlights, R.id.highlight_recyclerview) > 0);
        select(0);

        String dontMiss = served.getDontMissTomorrow().get(0).getId();
        LikeButton dontMissHeart = view(explore, R.id.explore_dont_miss_tomorrow_favorite_button);
        dontMissHeart.performClick();
        StandIn.await(() -> favourite(dontMiss));
        assertTrue(dontMissHeart.isLiked());

        // a top pick that is also a highlight, not favourited yet
        List<String> highlights = new ArrayList<>(ids(served.getHighlights()));
        int pick = 0;
        while (served.getTopPicks().get(pick).getId().equals(dontMiss) || !highlights.contains(served.getTopPicks().get(pick).getId())) pick++;
        String id = served.getTopPicks().get(pick).getId();
        LikeButton heart = row(explore, R.id.explore_top_picks_recycler_view, pick).findViewById(R.id.top_picks_listing_tab_favorite_button);
        heart.performClick();
        StandIn.await(() -> favourite(id));
        assertTrue(heart.isLiked());
        select(4);
        // The More highlights row for the same id turns liked, so the favourite made on Explore
        // reached the other tab without a reload there.
        StandIn.await(() -> ((LikeButton) row(moreHighlights, R.id.highlight_recyclerview, indexOf(served.getHighlights(), id))
                .findViewById(R.id.highlight_listing_tab_favorite_button)).isLiked());
        select(0);

        // the don't-miss programme is a top pick too, whose heart still shows it unliked: a tap
        // there unfavourites it on the server, and the heart follows that answer
        LikeButton stale = row(explore, R.id.explore_top_picks_recycler_view, indexOf(served.getTopPicks(), dontMiss))
                .findViewById(R.id.top_picks_listing_tab_favorite_button);
        assertFalse(stale.isLiked());
        stale.performClick();
        // The heart shows what the server answered rather than what the tap toggled it to.
        StandIn.await(() -> !stale.isLiked());
        assertFalse(favourite(dontMiss));
        // now the don't-miss heart is the stale one (liked): a tap favourites it again, and it follows
        dontMissHeart.performClick();
        StandIn.await(dontMissHeart::isLiked);
        assertTrue(favourite(dontMiss));
    }

    @Test
    public void anErrorStatusShowsItsErrorOnThePage() throws Exception {
        signIn(db);
        ExploreFragment explore = open(new Intent());
        // A 500 is registered for the explore-all path just before the pull, so it is the
        // refresh's request that fails.
        StandInServer.FAIL_NEXT.put("v2/programme/explore_all_items/v2", 500);
        pull(view(explore, R.id.explore_swipeRefreshLayout));
        // The status text appears in the page's no-data view rather than in a dialog.
        StandIn.await(() -> "Failed with status 500".equals(text(explore, R.id.explore_no_data_textView)));
        // the don't-miss heart and a top pick's heart
        for (View heart : new View[] {view(explore, R.id.explore_dont_miss_tomorrow_favorite_button),
                row(explore, R.id.explore_top_picks_recycler_view, 0).findViewById(R.id.top_picks_listing_tab_favorite_button)}) {
            // Registered again for each heart, because each tap makes its own favourite request.
            StandInServer.FAIL_NEXT.put("programme/favourite", 500);
            heart.performClick();
            // The dialog text starts with a space, so the match must include it. The dialog is
            // dismissed before the next heart so this check sees only the newest one.
            StandIn.await(() -> " Failed with status 500".equals(LoginActivityTest.dialogText(R.id.text)));
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void aFailedFavouriteLeavesTheHeartAsItWas() {
        ExploreFragment explore = open(new Intent());
        LikeButton heart = row(explore, R.id.explore_top_picks_recycler_view, 0).findViewById(R.id.top_picks_listing_tab_favorite_button);
        heart.performClick();
        // The heart turns liked as soon as it is tapped, before any answer.
        assertTrue(heart.isLiked());
        // Calls the answer handler directly with a failed answer for position 0, which must return
        // the heart to unliked.
        explore.onFavoriteUpdated(new Gson().fromJson("{'success':false,'errors':['Programme is closed']}",
                ProgrammeFavoriteResponseDataObject.class), heart, 0);
        assertFalse(heart.isLiked());
    }

    @Test
    public void cardsOpenTheProgrammeDetail() {
        ExploreFragment explore = open(new Intent());
        // A 0 stands for the don't-miss card, which is a single layout rather than a list, so it
        // is clicked directly instead of through row().
        int[] lists = {R.id.explore_top_picks_recycler_view, R.id.explore_upcoming_programme_recycler_view, R.id.explore_featured_recycler_view, 0};
        String[] ids = {served.getTopPicks().get(1).getId(), served.getUpcomingProgrammes().get(1).getId(),
                served.getHighlights().get(1).getId(), served.getDontMissTomorrow().get(0).getId()};
        for (int i = 0; i < lists.length; i++) {
            (lists[i] != 0 ? row(explore, lists[i], 1) : view(explore, R.id.explore_dont_miss_tomorrow_relativelayout)).performClick();
            idle();
            Fragment detail = shown(tabs);
            assertTrue(detail instanceof ProgrammeDetailFragment);
            // All four cards open the same detail screen with an empty selectedDate and the page
            // "Explore".
            assertEquals(ids[i], detail.requireArguments().getString("programme_id"));
            assertEquals("", detail.requireArguments().getString("selectedDate"));
            assertEquals("Explore", detail.requireArguments().getString("page"));
            back();
            // Back returns to the same Explore instance rather than a rebuilt one.
            assertSame(explore, shown(tabs));
        }
    }

    @Test
    public void viewAllOpensTheProgrammeTabHighlightsAndLatest() {
        ExploreFragment explore = open(new Intent());
        click(explore, R.id.explore_upcoming_programme_view_all_textView);
        // Upcoming's view-all switches to tab 1 instead of pushing a screen onto tab 0.
        assertEquals(1, ((TabLayout) tabs.findViewById(R.id.tabs)).getSelectedTabPosition());
        assertTrue(shown(tabs) instanceof ProgrammeFragment);
        select(0);
        click(explore, R.id.explore_featured_view_all_textView);
        assertTrue(shown(tabs) instanceof HighlightFragment);
        // Highlights opens inside tab 0, so back returns to Explore there.
        back();
        click(explore, R.id.explore_latest_view_all_textView);
        Fragment latest = shown(tabs);
        assertTrue(latest instanceof LatestFragment);
        // its answer is in before leaving (LatestFragment does not expect one after it has gone)
        StandIn.await(() -> list(latest, R.id.latest_recyclerview).getAdapter() != null && count(latest, R.id.latest_recyclerview) > 0);
        back();
        assertSame(explore, shown(tabs));
    }

    @Test
    public void sponsorLogosOpenTheirPages() {
        ExploreFragment explore = open(new Intent());
        int[] logos = {R.id.explore_supportors_imageView_second, R.id.explore_supportors_imageView, R.id.explore_supportors_imageView_third};
        for (int i = 0; i < logos.length; i++) {
            click(explore, logos[i]);
            Fragment page = shown(tabs);
            assertTrue(page instanceof WebViewFragment);
            SupportersResponseDataObject.CommonObject sponsor = served.getSponsors().get(i);
            assertEquals(sponsor.getCompanyName(), text(page, R.id.about_toolbar_back));
            // A sponsor with an empty detail link still opens the web view with its company name,
            // but no URL is checked.
            if (!sponsor.getDetailPageLink().isEmpty()) {
                assertEquals(sponsor.getDetailPageLink(), shadowOf((WebView) view(page, R.id.web_view)).getLastLoadedUrl());
            }
            back();
        }
        // an answer with one sponsor: the other two logos open nothing
        explore.showExploreAll(new Gson().fromJson("{'success':true,'data':{'top_picks':[],'upcoming_programmes':[],'highlights':[],"
                + "'latest':[],'dont_miss_tomorrow':[],'sponsors':[{'company_name':'One','logo_url':''}]}}", ExploreAllItemsResponseDataObject.class));
        idle();
        click(explore, R.id.explore_supportors_imageView);
        click(explore, R.id.explore_supportors_imageView_third);
        assertSame(explore, shown(tabs));
    }

    @Test
    public void aRemoteConfigAnswerAfterTheTabHasGoneIsLeftAlone() {
        ExploreFragment explore = open(new Intent());
        FragmentManager fragments = tabs.getSupportFragmentManager();
        // Detaching and re-attaching drives the fragment back through resume; removing it then
        // leaves its config request pending with no fragment to receive the answer.
        fragments.beginTransaction().detach(explore).commitNow();
        fragments.beginTransaction().attach(explore).commitNow(); // resumed: asks for the config
        fragments.beginTransaction().remove(explore).commitNow();
        boolean[] fetched = {false};
        // A second fetch whose callback marks completion, so the test knows the config answer has
        // come in after the fragment was removed.
        RemoteConfigManager.Companion.getInstance().fetch(() -> {
            fetched[0] = true;
            return Unit.INSTANCE;
        });
        StandIn.await(() -> fetched[0]);
        // Lets the removed fragment's own callback run during the test; the test passes if nothing
        // throws.
        StandIn.settle();
    }

    @Test
    public void planYourVisitShowsWhenEnabledAndOpensTheDialog() throws Exception {
        signIn(db);
        // Starts from the app's defaults so only the plan-your-visit flag differs from normal.
        Map<String, Object> config = new HashMap<>(RemoteConfigDefaults.getDefaults());
        config.put("planYourVisitIsEnabled", true);
        // Set before open(), so the fragment reads the flag when it builds the page.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(config);
        try {
            ExploreFragment explore = open(new Intent());
            assertEquals(View.VISIBLE, view(explore, R.id.plan_your_visit).getVisibility());
            ShadowLog.clear();
            click(explore, R.id.plan_your_visit);
            // The dialog is found by its fragment tag, as written in the code.
            assertNotNull(tabs.getSupportFragmentManager().findFragmentByTag("LorlaTraFragmentDialog"));
            // Waits for a 200 response line for user/visit_plan, so the dialog's request finishes
            // inside the test.
            StandIn.await(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("<-- 200") && l.msg.contains("user/visit_plan")));
            idle();
        } finally {
            // FirebaseRemoteConfig.getInstance() is shared across tests, so the flag is reset even
            // if an assertion fails.
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(RemoteConfigDefaults.getDefaults());
        }
    }

    @Test
    public void aPushLaunchOpensWhatItNames() {
        // Each row holds the id, type, link and the argument key the opened screen must carry. The
        // custom push has no id, so its link is the value.
        String[][] pushes = {{"3", "programme", null, "programme_id"}, {"2", "news", null, "latest_id"},
                {null, "custom", "127.0.0.1/festival/news", "detail_page_link"}};
        Class<?>[] screens = {ProgrammeDetailFragment.class, LatestDetailFragment.class, WebViewFragment.class};
        for (int i = 0; i < pushes.length; i++) {
            String[] push = pushes[i];
            // A new TabActivity is built for each push, launched with the notification extras the
            // way a push opens the app.
            tabs = Robolectric.buildActivity(TabActivity.class, new Intent().putExtra("notificationFlag", 1)
                    .putExtra("notificationData", new PushNotificationObject(push[0], push[1], push[2]))).setup().get();
            // the detail's answer comes in before going back
            StandIn.settle();
            idle();
            Fragment opened = shown(tabs);
            assertTrue(screens[i].isInstance(opened));
            // Expects the id when one is given, else the link.
            assertEquals(push[0] != null ? push[0] : push[2], opened.requireArguments().getString(push[3]));
            if (i == 0) assertEquals("Explore", opened.requireArguments().getString("page"));
            if (i == 2) assertEquals("http://" + push[2], shadowOf((WebView) view(opened, R.id.web_view)).getLastLoadedUrl());
            back();
            // Only the type is checked, since each iteration builds a new activity and Explore is
            // a new instance.
            assertTrue(shown(tabs) instanceof ExploreFragment);
        }
    }
}
