/*
 * Opens ProgrammeDetailFragment and DirectionsFragment inside a signed-in TabActivity and checks
 * them against the StandIn server's programme data. Each test pushes a fragment, runs the main
 * looper and waits through until, because server answers arrive off the test thread. Favouriting
 * or unscheduling a day is confirmed by fetching the programme again through served, not only by
 * reading the screen. The h2000dp qualifier gives a tall screen, so the recycler views lay out all
 * their rows and getChildAt can reach each one.
 */
package app.directions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.database.UserDatabaseHelper;
import app.more.MoreTabs;

import com.google.android.gms.maps.SupportMapFragment;
import com.like.LikeButton;
import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.StandIn;
import com.velroro.dubaidesignweek.api.ApiClient;
import com.velroro.dubaidesignweek.pojo.programme.ProgrammeDetailResponseDataObject;
import com.velroro.dubaidesignweek.ui.bottom_tab.TabActivity;
import com.velroro.dubaidesignweek.ui.pdf_view.PdfFullViewActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The programme detail, its PDFs and gallery, and the directions screen, pushed in TabActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ProgrammeDetailTest {
    /**
     * Host activity, rebuilt before each test; pushFragment places each screen under test on its
     * current tab.
     */
    private TabActivity tabs;

    @Before
    public void setUp() throws Exception {
        // Signing in before the activity is built means it starts with a user already stored.
        MoreTabs.signInNewUser();
        tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Clears stored users so the next test's sign-in starts from an empty table.
        new UserDatabaseHelper(RuntimeEnvironment.getApplication()).clearUsers();
    }

    private static void idle() {
        // Moves the main looper's clock on two seconds so posted and briefly delayed work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Waits for the stand-in's answer, moving the clock on for replies handed over after a delay. */
    private static void until(BooleanSupplier done) {
        StandIn.await(() -> {
            // Each poll advances 200 ms of looper time before checking, so delayed callbacks are
            // delivered between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return done.getAsBoolean();
        });
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Pushes a detail fragment for the given programme id. It then waits until the title equals
     * expectedTitle or, when expectedTitle is empty, until the no-data text is shown, which is how
     * the error cases are awaited.
     */
    private View open(String id, String expectedTitle) {
        ProgrammeDetailFragment detail = new ProgrammeDetailFragment().newInstance();
        Bundle args = new Bundle();
        args.putString("programme_id", id);
        args.putString("selectedDate", "2020-11-10");
        args.putString("page", "Programme");
        detail.setArguments(args);
        tabs.pushFragment(detail);
        idle();
        until(() -> expectedTitle.isEmpty() ? detail.getView().findViewById(R.id.programme_detail_no_data_textView).isShown()
                : expectedTitle.equals(text(detail.getView(), R.id.programme_detail_title_textView)));
        // Runs work posted after the awaited state appeared before the view is handed back.
        idle();
        return detail.getView();
    }

    private static ProgrammeDetailResponseDataObject.Datum served(String id) {
        try {
            // Fetches the programme synchronously on the test thread and takes the first data
            // entry; this reads server state directly, apart from what the screen shows.
            return ApiClient.instance.getApi().getProgrammeDetail(id).execute().body().getData().get(0);
        } catch (java.io.IOException e) {
            // An I/O failure becomes a test failure, since the lambdas that call this cannot throw
            // checked exceptions.
            throw new AssertionError(e);
        }
    }

    @Test
    public void detailShowsTheProgrammeAndSavesItsHeartAndSlots() {
        View v = open("1", "Material Matters");
        assertEquals("Exhibition", text(v, R.id.programme_detail_category_textView));
        assertEquals("09 Nov 2020 - 11 Nov 2020", text(v, R.id.programme_detail_date_textView));
        assertEquals("Building 4", text(v, R.id.programme_detail_location_textView));
        assertEquals("New materials from regional studios.", text(v, R.id.programme_detail_description_textView).trim());
        assertEquals(2, ((ViewPager) v.findViewById(R.id.programme_detail_viewpager)).getAdapter().getCount());
        RecyclerView slots = v.findViewById(R.id.programme_detail_dates_recycler_view);
        // Programme 1 has three date slots; slot 1, the middle day, is checked for its label and
        // hours.
        assertEquals(3, slots.getChildCount());
        assertEquals("Tue 10", text(slots.getChildAt(1), R.id.programme_detail_listing_tab_date_textView));
        assertEquals("10:00 - 18:00", text(slots.getChildAt(1), R.id.programme_detail_listing_tab_time_textView));
        assertEquals("Floor plan", text(((RecyclerView) v.findViewById(R.id.programme_detail_pdf_recycler_view)).getChildAt(0), R.id.pdf_label_textView));
        assertEquals("Tiles", text(((RecyclerView) v.findViewById(R.id.programme_detail_gallery_recycler_view)).getChildAt(1), R.id.product_listing_tab_textView));

        LikeButton heart = v.findViewById(R.id.programme_detail_favorite_button);
        heart.performClick();
        // Waits for the server, not the button, to report the favourite, since the click's request
        // runs asynchronously.
        until(() -> served("1").getIsFavourite());
        idle();
        assertTrue(heart.isLiked());
        // one heart: the favourite is scheduled on each of its days, and a day taken off leaves it a favourite
        assertTrue(served("1").getMultipleDates().get(2).getIsScheduled());

        // Tapping the middle slot's calendar takes only that day off; the wait is on the server's
        // slot 1 losing its schedule.
        slots.getChildAt(1).findViewById(R.id.personal_calendar_linearlayout).performClick();
        until(() -> !served("1").getMultipleDates().get(1).getIsScheduled());
        // Lets outstanding server work finish so the reads that follow see the final state.
        StandIn.settle();
        idle();
        // The unscheduled slot switches to the hollow calendar background, identified by the
        // resource id it was created from.
        assertEquals(R.drawable.personal_calendar_holo_background, shadowOf(slots.getChildAt(1)
                .findViewById(R.id.personal_calendar_linearlayout).getBackground()).getCreatedFromResId());
        // Taking one day off leaves the other days scheduled and the heart on.
        assertTrue(served("1").getMultipleDates().get(0).getIsScheduled());
        assertTrue(served("1").getIsFavourite());
    }

    @Test
    public void unknownProgrammeShowsTheServersError() {
        View v = open("nope", "");
        assertEquals("No programme with id nope", text(v, R.id.programme_detail_no_data_textView));
    }

    @Test
    public void errorStatusesShowTheirErrors() {
        // FAIL_NEXT makes the next request to that path answer with the given status. The detail
        // shows the status text in its no-data view, which open awaits when given an empty title.
        StandInServer.FAIL_NEXT.put("programme/programme_detail", 500);
        assertEquals("Failed with status 500", text(open("1", ""), R.id.programme_detail_no_data_textView));

        // The failure was used up by one request, so this open loads normally.
        View v = open("1", "Material Matters");
        StandInServer.FAIL_NEXT.put("programme/favourite", 500);
        v.findViewById(R.id.programme_detail_favorite_button).performClick();
        // A failed favourite raises one failure popup, counted by StandIn.failedPopups.
        until(() -> StandIn.failedPopups() == 1);
        // Armed only after the favourite's popup, so the schedule request is the one that fails
        // and raises the second popup.
        StandInServer.FAIL_NEXT.put("programme/add_to_schedule", 500);
        idle();
        ((RecyclerView) v.findViewById(R.id.programme_detail_dates_recycler_view)).getChildAt(1)
                .findViewById(R.id.personal_calendar_linearlayout).performClick();
        until(() -> StandIn.failedPopups() == 2);
    }

    @Test
    public void pdfRowOpensTheViewer() {
        View v = open("1", "Material Matters");
        ((RecyclerView) v.findViewById(R.id.programme_detail_pdf_recycler_view)).getChildAt(0).performClick();
        // The PDF row starts an activity rather than pushing a fragment; its title extra is the
        // row label with .pdf appended.
        Intent pdf = shadowOf(tabs).getNextStartedActivity();
        assertEquals("Floor plan.pdf", pdf.getStringExtra("title"));
        PdfFullViewActivity viewer = Robolectric.buildActivity(PdfFullViewActivity.class, pdf).setup().get();
        WebView web = viewer.findViewById(R.id.pdfviewer_webview);
        // The viewer's web view loads a URL ending in url= followed by the base URL from the
        // app.api.base_url property and the file path.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("url=" + System.getProperty("app.api.base_url") + "pdf/p1.pdf"));
        viewer.findViewById(R.id.pdf_fragment_close_imageView).performClick();
        // The close button finishes the viewer activity.
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void galleryOpensAtTheTappedImageAndSwipes() {
        View v = open("1", "Material Matters");
        ((RecyclerView) v.findViewById(R.id.programme_detail_gallery_recycler_view)).getChildAt(1).performClick();
        // Tapping the second image opens the dialog tagged slideshow at that image's index, 1.
        idle();
        Fragment dialog = tabs.getSupportFragmentManager().findFragmentByTag("slideshow");
        assertTrue(dialog instanceof FullscreenGalleryDialog);
        ViewPager pager = (ViewPager) dialog.getView();
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        idle();
        // After swiping back to page 0, both pages stay attached as pager children.
        assertEquals(2, pager.getChildCount());
    }

    @Test
    public void directionsShowTheWayFromTheUserOrTheDevice() {
        // Runs twice. The first pass passes the user's coordinates in. The second pass passes
        // zero, so the device's last known fix is used. Both passes must give the same text and
        // route.
        for (double latitude : new double[]{25.1900, 0.0}) {
            if (latitude == 0.0) { // as most callers send it: the device's last known location is used
                // The permission and a GPS last-known fix at exactly the first pass's coordinates
                // make the two passes comparable.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
                Location here = new Location(LocationManager.GPS_PROVIDER);
                here.setLatitude(25.1900);
                here.setLongitude(55.2990);
                shadowOf((LocationManager) tabs.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
            }
            DirectionsFragment directions = new DirectionsFragment().newInstance();
            Bundle args = new Bundle();
            args.putString("location", "25.1869, 55.2975");
            args.putDouble("latitude", latitude);
            // Longitude is zeroed together with latitude in the second pass.
            args.putDouble("longitude", latitude == 0.0 ? 0.0 : 55.2990);
            args.putString("area_location", "Building 4");
            directions.setArguments(args);
            tabs.pushFragment(directions);
            idle();
            View v = directions.getView();
            assertEquals("Building 4", text(v, R.id.directions_area_textView));
            // The same 375 m and about 7 minutes is expected in both passes, which shows the
            // device fix replaced the missing arguments.
            assertEquals("375 m walk, about 7 MINS", text(v, R.id.directions_distance_textView));
            assertTrue(directions.getChildFragmentManager().findFragmentById(R.id.directions_map_container) instanceof SupportMapFragment);
            v.findViewById(R.id.directions_route_textView).performClick();
            // The destination is the location argument with its space removed. The origin prints
            // without trailing zeros: 25.1900 becomes 25.19 and 55.2990 becomes 55.299.
            assertEquals("https://www.google.com/maps/dir/?api=1&travelmode=walking&destination=25.1869,55.2975&origin=25.19,55.299",
                    shadowOf(tabs).getNextStartedActivity().getDataString());
        }
    }
}
