/*
 * Robolectric tests of PromotionDetailFragment run inside a TabActivity against the StandIn
 * server. They cover the shown fields, the read-more toggle, the share chooser and the location
 * button. That button opens an external maps link while there is no location fix and in-app
 * directions once a nearby fix arrives. They also cover an error status and leaving the screen
 * before the answer. tearDown puts back the default locale and signs out, because one test changes
 * the locale.
 */
package app.promotion.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.directions.DirectionsFragment;
import app.more.MoreTabs;

import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.StandIn;
import com.velroro.dubaidesignweek.ui.bottom_tab.TabActivity;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PromotionDetailFragmentTest {

    /**
     * Saved when the class loads so tearDown can restore the locale after a test changes it.
     */
    private static final Locale LOCALE = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(LOCALE);
        MoreTabs.signOut();
    }

    private static PromotionDetailFragment promotion(String id) {
        // newInstance is called on a throwaway instance, and the id is then passed as the
        // promotion_id argument.
        PromotionDetailFragment screen = new PromotionDetailFragment().newInstance();
        Bundle args = new Bundle();
        args.putString("promotion_id", id);
        screen.setArguments(args);
        return screen;
    }

    @Test
    public void showsThePromotionSharesItAndLeadsThere() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MoreTabs.signIn(StandIn.EMAIL, StandIn.PASSWORD);
        TabActivity tabs = MoreTabs.openMore();
        ShadowLocationManager locations = shadowOf((LocationManager) tabs.getSystemService(Context.LOCATION_SERVICE));
        // The network provider is turned on so that the location simulated later reaches the
        // fragment.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        View view = MoreTabs.open(tabs, promotion("2")).getView();
        MoreTabs.assertTexts(view, R.id.promotion_detail_title_textView, "20% off books",
                R.id.promotion_detail_category_textView, "Retail", R.id.promotion_detail_designer_textView, "Print House",
                R.id.promotion_detail_date_textView, "09 Nov, 2020", R.id.promotion_detail_location_textView, "Building 4",
                R.id.promotion_detail_ticket_price_textView, "20% off");
        // This promotion has a single image, so the pager has one page.
        assertEquals(1, ((ViewPager) view.findViewById(R.id.promotion_detail_viewpager)).getAdapter().getCount());

        view.findViewById(R.id.promotion_detail_brief_read_more_textView).performClick();
        // The read-more link hides itself once used, and the full brief takes its place.
        assertEquals(View.GONE, view.findViewById(R.id.promotion_detail_brief_read_more_textView).getVisibility());
        MoreTabs.assertTexts(view, R.id.promotion_detail_brief_description_textView, "Design books and magazines.");

        view.findViewById(R.id.programme_detail_share_imageview).performClick();
        // The share tap starts a chooser, and the text to share is in the intent it wraps under
        // EXTRA_INTENT.
        Intent share = shadowOf(tabs).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("20% off books\n\nhttp://127.0.0.1/p/p1", share.getStringExtra(Intent.EXTRA_TEXT));

        // far from the venue (no fix yet): the maps link
        view.findViewById(R.id.promotion_detail_location_contact_imageView).performClick();
        assertEquals("https://www.google.com/maps/search/?api=1&query=25.1869, 55.2975",
                shadowOf(tabs).getNextStartedActivity().getDataString());

        // at the venue: directions in the app, whatever the device's number format
        Locale.setDefault(Locale.GERMANY);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(25.1885);
        here.setLongitude(55.2973);
        locations.simulateLocation(here);
        // The fix is idled in before the tap so the fragment sees it.
        MoreTabs.idle(1);
        view.findViewById(R.id.promotion_detail_location_contact_imageView).performClick();
        MoreTabs.idle(1);
        Fragment top = tabs.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        assertEquals(DirectionsFragment.class, top.getClass());
        assertEquals("25.1869, 55.2975", top.getArguments().getString("location"));
    }

    @Test
    public void anErrorStatusShowsItsMessage() throws Exception {
        MoreTabs.signIn(StandIn.EMAIL, StandIn.PASSWORD);
        TabActivity tabs = MoreTabs.openMore();
        // The queued 500 is taken by the detail request, and its status ends up in the screen's
        // no-data text.
        StandInServer.FAIL_NEXT.put("v2/promotion/promotion_detail", 500);
        View view = MoreTabs.open(tabs, promotion("2")).getView();
        MoreTabs.assertTexts(view, R.id.promotion_detail_no_data_textView, "Failed with status 500");
    }

    @Test
    public void leavingBeforeThePromotionComes() throws Exception {
        // No sign-in here: this test covers only leaving the screen before the answer comes.
        TabActivity tabs = MoreTabs.openMore();
        PromotionDetailFragment screen = promotion("2");
        MoreTabs.leaveBeforeTheAnswer(tabs, screen);
    }
}
