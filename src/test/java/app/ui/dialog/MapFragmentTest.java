/*
 * Exercises the map screens against StandIn: the Map tab, the map the Programme tab opens and the
 * favourites map that My schedule opens. setUp registers and logs in a fresh user, then saves the
 * login in UserDatabaseHelper so the app runs as that user. It builds TabActivity and counts every
 * map programme by paging getAllMapProgramme until a page comes back empty. map() waits until the
 * newest MapFragment holds that many cluster items, then lays out its list at a fixed size so that
 * rows exist to read and click. A Robolectric shadow captures analytics events into a static list
 * that setUp clears.
 */
package app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.augmented.AugmentedFragment;
import app.cluster.adapter.ClusterListAdapter;
import app.database.UserDatabaseHelper;
import app.dialog.TopPicksMapAdapter;
import app.directions.DirectionsFragment;
import app.directions.ProgrammeDetailFragment;
import app.programme.listing.ProgrammeFragment;
import app.velbenor.VelbeNorFragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.like.LikeButton;
import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.StandIn;
import com.velroro.dubaidesignweek.api.API;
import com.velroro.dubaidesignweek.api.ApiClient;
import com.velroro.dubaidesignweek.pojo.login.LoginResponseDataObject;
import com.velroro.dubaidesignweek.pojo.map.ProgrammeMap;
import com.velroro.dubaidesignweek.ui.bottom_tab.TabActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** The map screens (Map tab, and the maps the Programme tab and My schedule open), against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapFragmentTest.Analytics.class)
public class MapFragmentTest {
    /** Records the analytics events the screens log. */
    @Implements(FirebaseAnalytics.class)
    public static class Analytics {
        /**
         * The list is static so the shadow instance and the tests share it; each entry is the
         * event name and its ddw_source_screen value joined by a space, for example
         * "ddw_programme_detail_visited ProgramsOnMap".
         */
        static final List<String> events = new ArrayList<>();

        @Implementation
        protected void logEvent(String name, Bundle params) {
            events.add(name + " " + params.getString("ddw_source_screen"));
        }
    }

    /**
     * A new helper is built for each test instance, and tearDown's clearUsers removes the saved
     * login so the next test starts with no user.
     */
    private final UserDatabaseHelper db = new UserDatabaseHelper(RuntimeEnvironment.getApplication());
    private API api;
    private LoginResponseDataObject login;
    private TabActivity tabs;

    /**
     * Total map programmes over every page; each full map must reach this count before the tests
     * use it.
     */
    private int all;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        Analytics.events.clear();
        api = ApiClient.instance.getApi();
        // nanoTime keeps the email unique on every run, so registration never collides with an
        // earlier user.
        String email = "map." + System.nanoTime() + "@example.com";
        api.getRegisterDetails("Map", "User", email, "pass1234", "android", "d").execute();
        login = api.loginUser(email, "pass1234", "android", "d").execute().body();
        // The saved token is what the app's requests carry; the heart test later swaps it for
        // "expired" to force a failure.
        db.saveUser(login.getData().getUserInfo(), login.getData().getToken());
        tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        all = 0;
        // Pages are fetched from 1 until a page returns zero programmes, and n starts at -1 only
        // so the loop runs at least once; for example, pages of 10, then 3, then 0 give all = 13.
        for (int page = 1, n = -1; n != 0; page++) {
            n = api.getAllMapProgramme(page, "").execute().body().getData().size();
            all += n;
        }
    }

    @After
    public void tearDown() {
        db.clearUsers();
    }

    private void selectTab(int index) {
        ((TabLayout) tabs.findViewById(R.id.tabs)).getTabAt(index).select();
        // Idles the main looper so the tab switch's fragment work has run before the test looks
        // for the fragment.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The newest fragment of this type in the activity. */
    private <T extends Fragment> T newest(Class<T> type) {
        List<Fragment> all = tabs.getSupportFragmentManager().getFragments();
        // getFragments lists fragments in the order they were added, so scanning from the end
        // finds the most recently added match; the method returns null when none matches.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (type.isInstance(all.get(i))) return type.cast(all.get(i));
        }
        return null;
    }

    /** The newest map once all its pages are in, with its list laid out. */
    private MapFragment map(int programmes) {
        // The wait checks both presence and size because a map fills in page by page, and a map
        // read earlier would hold only part of the programmes.
        StandIn.await(() -> newest(MapFragment.class) != null && newest(MapFragment.class).getClusterItems().size() == programmes);
        MapFragment map = newest(MapFragment.class);
        layout(map);
        return map;
    }

    private static RecyclerView layout(MapFragment map) {
        RecyclerView list = map.getView().findViewById(R.id.map_recycler_view);
        // An explicit 1080 by 8000 measure and layout makes the RecyclerView create child views
        // for its rows; the tests rely on that tall height so that getChildAt(position) stands for
        // adapter position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list;
    }

    private static View row(MapFragment map, int position) {
        // The list is laid out again on every call, so a swapped adapter (as after showCluster)
        // shows up before a child is read.
        return layout(map).getChildAt(position);
    }

    private static LikeButton heart(MapFragment map, int position) {
        return row(map, position).findViewById(R.id.top_picks_listing_tab_favorite_button);
    }

    private static void tick() {
        // Advances the main looper by two seconds of clock time, so delayed main-thread work runs
        // before the next click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void mapTabPutsEveryProgrammeOnTheMap() {
        selectTab(2);
        MapFragment map = map(all);
        ProgrammeMap first = map.getClusterItems().get(0);
        assertEquals(new LatLng(25.1869, 55.2975), first.getPosition());
        assertEquals("Material Matters", first.getTitle());
        assertNull(first.getSnippet());
        assertEquals("Building 4", first.getLocation());
        // A programme that is not a favourite uses the inactive marker; after a favourite it
        // switches to ic_marker_active, as the heart test shows.
        assertEquals(R.mipmap.ic_marker_inactive, first.getProfilePhoto());
        assertFalse(first.getImageUrl().isEmpty());
        assertEquals(all, ((RecyclerView) map.getView().findViewById(R.id.map_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void rowsAndClusterRowsOpenTheProgrammeDetail() {
        selectTab(2);
        MapFragment map = map(all);
        tick();
        View row = row(map, 0);
        assertEquals("Material Matters", ((TextView) row.findViewById(R.id.top_picks_listing_tab_title_textView)).getText().toString());
        assertEquals("Building 4", ((TextView) row.findViewById(R.id.top_picks_listing_tab_location_textView)).getText().toString());
        // The date column shows the month, a line break, then the day range.
        assertEquals("Nov\n09-20", ((TextView) row.findViewById(R.id.top_picks_listing_tab_date_textView)).getText().toString());
        row.performClick();
        StandIn.await(() -> newest(ProgrammeDetailFragment.class) != null);
        Bundle args = newest(ProgrammeDetailFragment.class).getArguments();
        assertEquals("1", args.getString("programme_id"));
        assertEquals("Map", args.getString("page"));
        // The row click logs a detail visit with ProgramsOnMap as its source screen.
        assertTrue(Analytics.events.contains("ddw_programme_detail_visited ProgramsOnMap"));

        // a cluster tap lists the cluster's programmes; a row opens that programme
        map.showCluster(map.getClusterItems().subList(1, 3));
        RecyclerView list = layout(map);
        assertTrue(list.getAdapter() instanceof ClusterListAdapter);
        assertEquals(2, list.getAdapter().getItemCount());
        View clusterRow = list.getChildAt(0);
        assertEquals("Designing for Heat", ((TextView) clusterRow.findViewById(R.id.cluster_programme_title_tv)).getText().toString());
        assertEquals("The Courtyard", ((TextView) clusterRow.findViewById(R.id.cluster_programme_location_tv)).getText().toString());
        tick();
        layout(map).getChildAt(0).performClick();
        // A detail fragment already exists from the earlier click, so the wait checks for
        // programme_id "2" rather than for any detail fragment.
        StandIn.await(() -> "2".equals(newest(ProgrammeDetailFragment.class).getArguments().getString("programme_id")));
        assertEquals("Map", newest(ProgrammeDetailFragment.class).getArguments().getString("page"));
    }

    @Test
    public void heartFollowsTheAnswerAndTheOtherMapsHear() {
        selectTab(1);
        newest(ProgrammeFragment.class).getView().findViewById(R.id.map_textView).performClick();
        MapFragment programmeMap = map(all);
        selectTab(2);
        // Waiting until the newest map differs makes sure tabMap is a second instance and not
        // programmeMap again.
        StandIn.await(() -> newest(MapFragment.class) != programmeMap);
        MapFragment tabMap = map(all);

        heart(tabMap, 1).performClick();
        // The wait is on the cluster item's active flag, set once the favourite answer arrives;
        // afterwards the untapped Programme tab map shows the heart liked and the active marker
        // too.
        StandIn.await(() -> tabMap.getClusterItems().get(1).getActive());
        assertTrue(heart(tabMap, 1).isLiked());
        assertTrue(heart(programmeMap, 1).isLiked());
        assertEquals(R.mipmap.ic_marker_active, programmeMap.getClusterItems().get(1).getProfilePhoto());

        // a favourite changed elsewhere reaches the Map tab through the host
        tabs.onSubmit("Map", "3", true, "");
        // Programme "3" sits in row 2, so onSubmit alone makes that heart liked on the Map tab.
        assertTrue(heart(tabMap, 2).isLiked());

        // an answer that fails leaves the heart as it was and tells why
        db.clearUsers();
        // Replacing the saved token with "expired" makes the next favourite request fail, which
        // shows the Authentication Failed toast.
        db.saveUser(login.getData().getUserInfo(), "expired");
        heart(tabMap, 1).performClick();
        StandIn.await(() -> "Authentication Failed".equals(ShadowToast.getTextOfLatestToast()));
        // Row 1 was liked before, and the failed toggle leaves it liked.
        assertTrue(heart(tabMap, 1).isLiked());
    }

    @Test
    public void errorStatusesShowTheirErrors() {
        selectTab(2);
        MapFragment map = map(all);
        tick();
        // The favourite request and then the Programme map's list request each get a 500, and each
        // failure raises one popup, so failedPopups goes from 1 to 2.
        StandInServer.FAIL_NEXT.put("programme/favourite", 500);
        heart(map, 1).performClick();
        StandIn.await(() -> StandIn.failedPopups() == 1);

        StandInServer.FAIL_NEXT.put("programme/all_map_programmes", 500);
        selectTab(1);
        newest(ProgrammeFragment.class).getView().findViewById(R.id.map_textView).performClick();
        StandIn.await(() -> StandIn.failedPopups() == 2);
    }

    @Test
    public void directionsFarOpenTheMapsLinkNearOpenDirections() {
        selectTab(2);
        MapFragment map = map(all);
        row(map, 1).findViewById(R.id.map_get_directions).performClick();
        Intent link = shadowOf(tabs).getNextStartedActivity();
        // With no known location, the directions button opens a maps search built from the
        // programme's latitude and longitude, joined by a comma and a space.
        assertEquals("https://www.google.com/maps/search/?api=1&query=25.1862, 55.2968", link.getData().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) tabs.getSystemService(TabActivity.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.1980); // about 1040 m north of the venue
        here.setLongitude(55.297517);
        // At about 1040 m the reader counts as far, so the maps search opens again.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        row(map, 1).findViewById(R.id.map_get_directions).performClick();
        assertTrue(shadowOf(tabs).getNextStartedActivity().getData().toString().startsWith("https://www.google.com/maps/search/"));

        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY); // a decimal comma
            // At about 500 m the reader counts as near, so both clicks below open
            // DirectionsFragment instead of starting an activity; the two locales check that
            // number formatting does not change that result.
            here.setLatitude(25.1842); // about 500 m south
            shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
            row(map, 1).findViewById(R.id.map_get_directions).performClick();
            Locale.setDefault(Locale.forLanguageTag("ar-AE")); // Arabic digits
            row(map, 1).findViewById(R.id.map_get_directions).performClick();
        } finally {
            // The default locale is process-wide, so it is restored even if a click throws.
            Locale.setDefault(locale);
        }
        assertNull(shadowOf(tabs).getNextStartedActivity());
        StandIn.await(() -> newest(DirectionsFragment.class) != null);
        Bundle args = newest(DirectionsFragment.class).getArguments();
        // The location argument keeps ASCII digits and a dot whatever the locale was at the time
        // of the click.
        assertEquals("25.1862, 55.2968", args.getString("location"));
        assertEquals("The Courtyard", args.getString("area_location"));
    }

    @Test
    public void programmeTabAndMyScheduleOpenTheMapAndTheArView() throws Exception {
        // Programme 3 is made a favourite beforehand, so the My schedule map holds exactly one
        // item.
        api.setProgrammeFavorite("3").execute();
        selectTab(1);
        View programme = newest(ProgrammeFragment.class).getView();
        programme.findViewById(R.id.map_textView).performClick();
        // The Programme tab's map is not filtered: it holds every programme and its favouritesOnly
        // argument is false.
        assertFalse(map(all).getArguments().getBoolean("favouritesOnly"));
        programme.findViewById(R.id.augmented_textView).performClick();
        StandIn.await(() -> newest(AugmentedFragment.class) != null);

        selectTab(3);
        View schedule = newest(VelbeNorFragment.class).getView();
        schedule.findViewById(R.id.my_schedule_prg_map_textView).performClick();
        // map(1) waits for the favourites map with its single favourite.
        MapFragment favourites = map(1);
        assertEquals("Clay and Code", favourites.getClusterItems().get(0).getTitle());
        assertEquals(R.mipmap.ic_marker_active, favourites.getClusterItems().get(0).getProfilePhoto());
        assertTrue(layout(favourites).getAdapter() instanceof TopPicksMapAdapter);
        // Opening the AR view started permission activities; clearing them makes the next started
        // activity the directions link.
        shadowOf(tabs).clearNextStartedActivities(); // the AR view's permission requests
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.forLanguageTag("ar-AE")); // Arabic digits
            row(favourites, 0).findViewById(R.id.map_get_directions).performClick();
        } finally {
            Locale.setDefault(locale);
        }
        // No location is set in this test, so even under Arabic digits the click opens the maps
        // search.
        assertTrue(shadowOf(tabs).getNextStartedActivity().getData().toString().startsWith("https://www.google.com/maps/search/"));
        AugmentedFragment programmeAr = newest(AugmentedFragment.class);
        schedule.findViewById(R.id.my_schedule_prg_augmented_textView).performClick();
        StandIn.await(() -> newest(AugmentedFragment.class) != programmeAr);

        // The four screen visits appear in the order they were opened: map and AR from the
        // Programme tab (ProgramListing), then map and AR from My schedule
        // (FavoriteProgramListing).
        assertEquals(List.of("ddw_map_screen_visited ProgramListing", "ddw_AR_screen_visited ProgramListing",
                "ddw_map_screen_visited FavoriteProgramListing", "ddw_AR_screen_visited FavoriteProgramListing"),
                Analytics.events.stream().filter(e -> e.contains("screen_visited")).toList());
    }
}
