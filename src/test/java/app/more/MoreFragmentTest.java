package app.more;

import static app.more.MoreTabs.db;
import static app.more.MoreTabs.idle;
import static app.more.MoreTabs.openMore;
import static app.more.MoreTabs.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.StandIn;
import com.velroro.dubaidesignweek.ui.bottom_tab.TabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {

    @Before
    public void setUp() {
        StandIn.start();
    }

    @After
    public void tearDown() {
        db().clearUsers();
    }

    private static TextView text(TabActivity tabs, int id) {
        return top(tabs).getView().findViewById(id);
    }

    @Test
    public void loadsTheMenuForAPressVendorUser() throws Exception {
        MoreTabs.signIn(StandIn.EMAIL, StandIn.PASSWORD);
        String token = db().getUserToken();
        db().updatePressCentreUser(token, false);
        db().updateVendor(token, false);
        TabActivity tabs = openMore();
        MoreTabs.awaitText(tabs, R.id.more_promotion_count_textView, "2");
        assertTrue(top(tabs) instanceof MoreFragment);
        assertEquals(View.VISIBLE, text(tabs, R.id.more_promotion_count_textView).getVisibility());
        assertEquals(ContextCompat.getColor(tabs, R.color.colorPrimary), text(tabs, R.id.more_my_press_centre_textView).getCurrentTextColor());
        assertTrue(top(tabs).getView().findViewById(R.id.more_vendor_rl).isShown());
        assertTrue(db().isPressCentreUser());
        assertTrue(db().isVendor());
        assertTrue(tabs.hasAvailability());
    }

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        MoreTabs.signIn(StandIn.EMAIL, StandIn.PASSWORD);
        TabActivity tabs = openMore();
        MoreTabs.awaitText(tabs, R.id.more_promotion_count_textView, "2");
        Object[][] rows = {
                {R.id.more_highlights_textView, app.highlight.listing.HighlightFragment.class},
                {R.id.more_supporters_textView, app.supporters.SupportersFragment.class},
                {R.id.more_latest_textView, app.latest.LatestFragment.class},
                {R.id.more_getting_here_textView, app.brimevio.BrimeVioFragment.class},
                {R.id.more_about_textView, app.ui.about.AboutFragment.class},
                {R.id.more_my_profile_textView, app.profile.UserProfileFragment.class},
                {R.id.more_my_press_centre_textView, app.pressrelease.PressReleaseFragment.class},
                {R.id.more_access_discounts_textView, app.downtown.DowntownAccessFragment.class},
                {R.id.more_promotion_rl, app.promotions.PromotionsFragment.class},
                {R.id.more_vendor_textView, app.promo.PromoScannerFragment.class},
                {R.id.more_voices_textView, app.voice.listing.VoiceFragment.class},
                {R.id.more_safety_guidelines_tv, com.velroro.dubaidesignweek.ui.web_view.WebViewFragment.class},
        };
        for (Object[] row : rows) {
            top(tabs).getView().findViewById((Integer) row[0]).performClick();
            idle();
            assertEquals(row[1], top(tabs).getClass());
            if (row[1] == com.velroro.dubaidesignweek.ui.web_view.WebViewFragment.class) {
                assertEquals(app.remoteconfig.RemoteConfigManager.getInstance().getSafetyGuidelinesUrl(),
                        top(tabs).getArguments().getString("detail_page_link"));
            }
            tabs.onBackPressed();
            idle();
            assertTrue(top(tabs) instanceof MoreFragment);
        }
    }

    @Test
    public void rowsFollowTheUsersFlags() throws Exception {
        MoreTabs.signInNewUser();
        String token = db().getUserToken();
        db().updatePressCentreUser(token, true);
        db().updateVendor(token, true);
        TabActivity tabs = openMore();
        StandIn.await(() -> !db().isVendor());
        assertFalse(db().isPressCentreUser());
        assertEquals(View.GONE, top(tabs).getView().findViewById(R.id.more_vendor_rl).getVisibility());
        assertEquals(ContextCompat.getColor(tabs, R.color.colorThemeTen), text(tabs, R.id.more_my_press_centre_textView).getCurrentTextColor());
        text(tabs, R.id.more_my_press_centre_textView).performClick();
        idle();
        assertTrue(top(tabs) instanceof MoreFragment);

        MoreFragment more = (MoreFragment) top(tabs);
        more.showMoreScreen(new com.google.gson.Gson().fromJson(
                "{success:true,data:{is_press_centre_user:false,is_vendor:false,promotion_count:0}}",
                com.velroro.dubaidesignweek.pojo.more.MoreResponseDataObject.class));
        assertEquals(View.INVISIBLE, text(tabs, R.id.more_promotion_count_textView).getVisibility());
        assertFalse(more.hasUserEmail());
    }

    @Test
    public void guestSessionErrorAndOffline() throws Exception {
        TabActivity guest = openMore();
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertEquals(null, shown.findViewById(R.id.login_button));
        }
        text(guest, R.id.more_my_profile_textView).performClick();
        assertEquals(com.velroro.dubaidesignweek.ui.login.LoginActivity.class.getName(),
                shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guest.isFinishing());

        MoreTabs.signIn(StandIn.EMAIL, StandIn.PASSWORD);
        TabActivity tabs = openMore();
        MoreTabs.awaitText(tabs, R.id.more_promotion_count_textView, "2");
        int shown = ShadowDialog.getShownDialogs().size();
        com.velroro.dubaidesignweek.api.ApiClient.instance.getApi().userLogout("d").execute();
        com.google.android.material.tabs.TabLayout tabLayout = tabs.findViewById(R.id.tabs);
        tabLayout.getTabAt(0).select();
        tabLayout.getTabAt(4).select();
        StandIn.await(() -> ShadowDialog.getShownDialogs().size() > shown);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.login_button).performClick();
        assertEquals(com.velroro.dubaidesignweek.ui.login.LoginActivity.class.getName(),
                shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tabs.isFinishing());
        assertEquals(null, db().getUserToken());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        openMore();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tabActivityCallsAndTheMoreRootFlag() throws Exception {
        MoreTabs.signIn(StandIn.EMAIL, StandIn.PASSWORD);
        TabActivity tabs = openMore();
        MoreTabs.awaitText(tabs, R.id.more_promotion_count_textView, "2");
        assertTrue(tabs.hasAvailability());
        com.google.android.material.tabs.TabLayout tabLayout = tabs.findViewById(R.id.tabs);
        String token = db().getUserToken();

        text(tabs, R.id.more_latest_textView).performClick();
        idle();
        assertFalse(MoreFragment.Companion.isInitialized());
        db().updatePressCentreUser(token, false);
        tabLayout.getTabAt(0).select();
        tabLayout.getTabAt(4).select();
        idle();
        assertFalse(db().isPressCentreUser());
        assertEquals(ContextCompat.getColor(tabs, R.color.colorThemeFifteen), tabs.getWindow().getStatusBarColor());

        tabs.onBackPressed();
        idle();
        assertTrue(MoreFragment.Companion.isInitialized());
        tabLayout.getTabAt(0).select();
        tabLayout.getTabAt(4).select();
        StandIn.await(() -> db().isPressCentreUser());
        assertEquals(ContextCompat.getColor(tabs, R.color.colorThemeOne), tabs.getWindow().getStatusBarColor());

        text(tabs, R.id.more_highlights_textView).performClick();
        idle();
        tabs.navigateToList("Highlight", "p1", true, "");
        idle();
        androidx.recyclerview.widget.RecyclerView list = findList(top(tabs).getView());
        com.like.LikeButton like = list.getChildAt(0).findViewById(R.id.highlight_listing_tab_favorite_button);
        assertTrue(like.isLiked());
    }

    private static androidx.recyclerview.widget.RecyclerView findList(View v) {
        if (v instanceof androidx.recyclerview.widget.RecyclerView) {
            return (androidx.recyclerview.widget.RecyclerView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                androidx.recyclerview.widget.RecyclerView r = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }
}
