/*
 * Exercises the More tab of TabActivity. It covers loading the menu for signed-in and guest users,
 * each row opening its screen, and rows coloured and enabled by the user's press-centre and vendor
 * flags. It also covers a failed load, an ended session and no network. Tests sign in through
 * MoreTabs, open the tab and read the top fragment's views while the StandIn server answers the
 * menu request. Local flags set before opening are overwritten by the server's values once the
 * menu loads, and stored users are cleared after each test.
 */
package app.more;

import static app.more.MoreTabs.db;
import static app.more.MoreTabs.idle;
import static app.more.MoreTabs.openMore;
import static app.more.MoreTabs.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.brimevio.BrimeVioFragment;
import app.downtown.DowntownAccessFragment;
import app.highlight.listing.HighlightFragment;
import app.latest.LatestFragment;
import app.pressrelease.PressReleaseFragment;
import app.profile.UserProfileFragment;
import app.promo.PromoScannerFragment;
import app.promotions.PromotionsFragment;
import app.remoteconfig.RemoteConfigManager;
import app.supporters.SupportersFragment;
import app.ui.about.AboutFragment;
import app.voice.listing.VoiceFragment;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.like.LikeButton;
import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.StandIn;
import com.velroro.dubaidesignweek.api.ApiClient;
import com.velroro.dubaidesignweek.pojo.more.MoreResponseDataObject;
import com.velroro.dubaidesignweek.ui.bottom_tab.TabActivity;
import com.velroro.dubaidesignweek.ui.login.LoginActivity;
import com.velroro.dubaidesignweek.ui.login.LoginActivityTest;
import com.velroro.dubaidesignweek.ui.web_view.WebViewFragment;

import lorlatra.prefs.LorlaTraPrefs;

import standin.StandInServer;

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

    private static View view(TabActivity tabs, int id) {
        // Looks the view up in whichever fragment is currently on top of the tab.
        return top(tabs).getView().findViewById(id);
    }

    private static int color(TabActivity tabs, int id) {
        // Text colour is how these tests tell an available row from a greyed one.
        return ((TextView) view(tabs, id)).getCurrentTextColor();
    }

    /** A finger's tap: down and up on the view, which a disabled view takes without a click. */
    private static void tap(View view) {
        // Both events share one down time and point, with the up 50 ms later, so an enabled view
        // treats the pair as a click.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static TabActivity openLoaded() {
        TabActivity tabs = openMore();
        // A promotion count of 11 shows the menu request for the standard account has been
        // answered.
        MoreTabs.awaitText(tabs, R.id.more_promotion_count_textView, "11");
        return tabs;
    }

    private static void reselectMore(TabActivity tabs) {
        // Selecting another tab first and then the fifth tab, index 4, makes More load again;
        // selecting the tab already selected would not change the selection.
        TabLayout tabLayout = tabs.findViewById(R.id.tabs);
        tabLayout.getTabAt(0).select();
        tabLayout.getTabAt(4).select();
    }

    @Test
    public void loadsTheMenuForAPressVendorUser() throws Exception {
        MoreTabs.signIn(StandIn.EMAIL, StandIn.PASSWORD);
        // Both local flags are set false; after loading they read true, so the menu answer
        // overwrote them.
        db().updatePressCentreUser(db().getUserToken(), false);
        db().updateVendor(db().getUserToken(), false);
        TabActivity tabs = openLoaded();
        assertTrue(top(tabs) instanceof MoreFragment);
        assertEquals(View.VISIBLE, view(tabs, R.id.more_promotion_count_textView).getVisibility());
        // With press access the press centre row takes colorPrimary.
        assertEquals(ContextCompat.getColor(tabs, R.color.colorPrimary), color(tabs, R.id.more_my_press_centre_textView));
        assertTrue(view(tabs, R.id.more_vendor_rl).isShown());
        assertTrue(db().isPressCentreUser());
        assertTrue(db().isVendor());
    }

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        MoreTabs.signIn(StandIn.EMAIL, StandIn.PASSWORD);
        // a user who has seen the plan-your-visit dialog: it does not come up over the rows
        LorlaTraPrefs.INSTANCE.markDialogShown(RuntimeEnvironment.getApplication());
        TabActivity tabs = openLoaded();
        // Each pair links a row to the fragment class it must push; the promotion entry is its
        // whole row layout rather than a text view.
        Object[][] rows = {
                {R.id.more_highlights_textView, HighlightFragment.class},
                {R.id.more_supporters_textView, SupportersFragment.class},
                {R.id.more_latest_textView, LatestFragment.class},
                {R.id.more_getting_here_textView, BrimeVioFragment.class},
                {R.id.more_about_textView, AboutFragment.class},
                {R.id.more_my_profile_textView, UserProfileFragment.class},
                {R.id.more_my_press_centre_textView, PressReleaseFragment.class},
                {R.id.more_access_discounts_textView, DowntownAccessFragment.class},
                {R.id.more_promotion_rl, PromotionsFragment.class},
                {R.id.more_vendor_textView, PromoScannerFragment.class},
                {R.id.more_voices_textView, VoiceFragment.class},
                {R.id.more_safety_guidelines_tv, WebViewFragment.class},
        };
        for (Object[] row : rows) {
            // A real tap, not performClick, so a disabled row would stay on More and fail the
            // class check.
            tap(view(tabs, (Integer) row[0]));
            idle(2);
            assertEquals(row[1], top(tabs).getClass());
            // Back must return to MoreFragment before the next row is tried.
            tabs.onBackPressed();
            idle(2);
            assertTrue(top(tabs) instanceof MoreFragment);
        }
        // The safety row passes the RemoteConfigManager link on as detail_page_link.
        view(tabs, R.id.more_safety_guidelines_tv).performClick();
        assertEquals(RemoteConfigManager.getInstance().getSafetyGuidelinesUrl(),
                top(tabs).getArguments().getString("detail_page_link"));
    }

    @Test
    public void rowsFollowTheUsersFlags() throws Exception {
        MoreTabs.signInNewUser();
        // Both local flags are set true; the new user's menu answer clears them, which the wait on
        // isVendor detects.
        db().updatePressCentreUser(db().getUserToken(), true);
        db().updateVendor(db().getUserToken(), true);
        TabActivity tabs = openMore();
        StandIn.await(() -> !db().isVendor());
        assertFalse(db().isPressCentreUser());
        assertEquals(View.GONE, view(tabs, R.id.more_vendor_rl).getVisibility());
        // Without press access the row turns colorThemeTen and a click on it stays on More.
        assertEquals(ContextCompat.getColor(tabs, R.color.colorThemeTen), color(tabs, R.id.more_my_press_centre_textView));
        view(tabs, R.id.more_my_press_centre_textView).performClick();
        idle(2);
        assertTrue(top(tabs) instanceof MoreFragment);

        MoreFragment more = (MoreFragment) top(tabs);
        // Calling showMoreScreen directly with a promotion count of 0 makes the badge INVISIBLE.
        more.showMoreScreen(new Gson().fromJson(
                "{success:true,data:{is_press_centre_user:false,is_vendor:false,promotion_count:0}}", MoreResponseDataObject.class));
        assertEquals(View.INVISIBLE, view(tabs, R.id.more_promotion_count_textView).getVisibility());
        assertFalse(more.hasUserEmail());
    }

    @Test
    public void guestSessionErrorAndOffline() throws Exception {
        // A guest opens More with nobody signed in, and no dialog shown so far has a login button.
        TabActivity guest = openMore();
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertNull(shown.findViewById(R.id.login_button));
        }
        // For a guest the vendor row is disabled and greyed, and a real tap leaves More on top.
        assertFalse(view(guest, R.id.more_vendor_textView).isEnabled());
        assertEquals(ContextCompat.getColor(guest, R.color.colorThemeTen), color(guest, R.id.more_vendor_textView));
        tap(view(guest, R.id.more_vendor_textView));
        idle(2);
        assertTrue(top(guest) instanceof MoreFragment);
        // My profile sends a guest to LoginActivity and finishes the tab activity.
        view(guest, R.id.more_my_profile_textView).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guest.isFinishing());

        MoreTabs.signIn(StandIn.EMAIL, StandIn.PASSWORD);
        TabActivity tabs = openLoaded();
        // The menu request fails on reselect; the popup text has a leading space.
        StandInServer.FAIL_NEXT.put("v2/user/get_more_screen_details", 500);
        reselectMore(tabs);
        StandIn.await(() -> " Failed with status 500".equals(LoginActivityTest.dialogText(R.id.text)));
        // Counts dialogs so far, so the wait below can tell when a new one appears.
        int shown = ShadowDialog.getShownDialogs().size();
        // Logging out through the API ends the session on the server. The next menu load then
        // brings up a dialog with a login button.
        ApiClient.instance.getApi().userLogout("d").execute();
        reselectMore(tabs);
        StandIn.await(() -> ShadowDialog.getShownDialogs().size() > shown);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.login_button).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tabs.isFinishing());
        // The login button also clears the stored token.
        assertNull(db().getUserToken());

        Context app = RuntimeEnvironment.getApplication();
        // With no active network, opening More shows the no_internet toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openMore();
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tabActivityCallsAndTheMoreRootFlag() throws Exception {
        MoreTabs.signIn(StandIn.EMAIL, StandIn.PASSWORD);
        TabActivity tabs = openLoaded();
        assertTrue(tabs.hasUserEmail());

        view(tabs, R.id.more_latest_textView).performClick();
        idle(2);
        // With Latest pushed over More, MoreFragment.Companion.isInitialized reads false.
        assertFalse(MoreFragment.Companion.isInitialized());
        // Reselecting while Latest is on top leaves the local flag false and sets the status bar
        // to colorThemeFifteen.
        db().updatePressCentreUser(db().getUserToken(), false);
        reselectMore(tabs);
        idle(2);
        assertFalse(db().isPressCentreUser());
        assertEquals(ContextCompat.getColor(tabs, R.color.colorThemeFifteen), tabs.getWindow().getStatusBarColor());

        tabs.onBackPressed();
        idle(2);
        // Back on More, isInitialized reads true again, and the next reselect restores press
        // access from the server and colorThemeOne on the status bar.
        assertTrue(MoreFragment.Companion.isInitialized());
        reselectMore(tabs);
        StandIn.await(() -> db().isPressCentreUser());
        assertEquals(ContextCompat.getColor(tabs, R.color.colorThemeOne), tabs.getWindow().getStatusBarColor());

        view(tabs, R.id.more_highlights_textView).performClick();
        idle(2);
        // navigateToList with Highlight, id 1 and true is called while the highlights list is
        // open, after which its first row's heart shows liked.
        tabs.navigateToList("Highlight", "1", true, "");
        idle(2);
        RecyclerView list = (RecyclerView) view(tabs, R.id.highlight_recyclerview);
        assertTrue(((LikeButton) list.getChildAt(0).findViewById(R.id.highlight_listing_tab_favorite_button)).isLiked());
    }
}
