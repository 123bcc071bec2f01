package com.velroro.dubaidesignweek.ui.bottom_tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.database.UserDatabaseHelper;
import app.remoteconfig.RemoteConfigDefaults;
import app.remoteconfig.RemoteConfigManager;
import lorlatra.prefs.LorlaTraPrefs;
import app.programme.ExploreFragment;
import app.programme.listing.ProgrammeFragment;
import app.ui.dialog.MapFragment;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.like.LikeButton;
import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.StandIn;
import com.velroro.dubaidesignweek.api.ApiClient;
import com.velroro.dubaidesignweek.pojo.login.LoginResponseDataObject;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The main screen: five tab stacks, back, the host callbacks and the plan-your-visit prompt. */
@RunWith(RobolectricTestRunner.class)
public class TabActivityTest {
    private TabActivity tabs;
    private TabLayout tabLayout;

    @Before
    public void setUp() {
        StandIn.start();
    }

    @After
    public void tearDown() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(RemoteConfigDefaults.getDefaults());
        new UserDatabaseHelper(RuntimeEnvironment.getApplication()).clearUsers();
    }

    private void open(Intent intent) {
        tabs = Robolectric.buildActivity(TabActivity.class, intent).setup().get();
        tabLayout = tabs.findViewById(R.id.tabs);
        idle(1);
    }

    private static void idle(int seconds) {
        // Moves the main looper's clock; delayed posts that fall within that span run, without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private Fragment shown() {
        Fragment shown = null;
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            // The last visible fragment with a view in the manager's list wins.
            if (f.isVisible() && f.getView() != null) shown = f;
        }
        return shown;
    }

    /** The list of the day the programme tab shows. */
    private RecyclerView list() {
        ViewPager days = tabs.findViewById(R.id.programme_viewpager);
        // Day pages are found by the tag FragmentPagerAdapter gives them, android:switcher:<pager
        // id>:<position>.
        Fragment day = shown().getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + days.getId() + ":" + days.getCurrentItem());
        // Null until the day's fragment and its view exist, which the await in the first test
        // relies on.
        return day == null || day.getView() == null ? null : day.getView().findViewById(R.id.programme_first_recycler_view);
    }

    private int first() {
        return ((LinearLayoutManager) list().getLayoutManager()).findFirstVisibleItemPosition();
    }

    private int labelColour(int tab) {
        return ((TextView) tabLayout.getTabAt(tab).getCustomView().findViewById(R.id.tab_label)).getCurrentTextColor();
    }

    private int colour(int res) {
        return ContextCompat.getColor(tabs, res);
    }

    private static void signIn() throws Exception {
        // Signs in with an empty device token and stores the returned user and token as a
        // signed-in session.
        LoginResponseDataObject login = ApiClient.instance.getApi()
                .loginUser(StandIn.EMAIL, StandIn.PASSWORD, "android", "").execute().body();
        new UserDatabaseHelper(RuntimeEnvironment.getApplication())
                .saveUser(login.getData().getUserInfo(), login.getData().getToken());
    }

    @Test
    public void eachTabKeepsItsOwnStackAndIsRecoloured() {
        open(null);
        // The selected tab's label is colorPrimary and the others are colorThemeThirteen.
        assertEquals(5, tabLayout.getTabCount());
        tabLayout.getTabAt(1).select();
        assertTrue(shown() instanceof ProgrammeFragment);
        assertEquals(colour(R.color.colorPrimary), labelColour(1));
        assertEquals(colour(R.color.colorThemeThirteen), labelColour(0));

        Fragment pushed = new Fragment(R.layout.dialog_loading);
        // The pushed fragment goes on tab 1's stack, so switching away and back must bring it
        // back, not the root.
        tabs.pushFragment(pushed);
        tabLayout.getTabAt(2).select();
        idle(1);
        assertTrue(shown() instanceof MapFragment);
        tabLayout.getTabAt(1).select();
        assertEquals(pushed, shown());
        // reselecting the tab takes it back to its root, and at its root scrolls its list up
        tabLayout.getTabAt(1).select();
        assertTrue(shown() instanceof ProgrammeFragment);
        StandIn.await(() -> list() != null && list().getChildCount() > 0);
        // Scrolls to the last item so that the reselect has something to scroll back.
        list().scrollToPosition(list().getAdapter().getItemCount() - 1);
        idle(1);
        assertTrue(first() > 0);
        tabLayout.getTabAt(1).select();
        // Two seconds let the scroll back to the top finish.
        idle(2);
        assertEquals(0, first());
    }

    @Test
    public void backPopsThenWarnsThenLeaves() {
        open(null);
        tabs.pushFragment(new Fragment(R.layout.dialog_loading));
        // With a fragment pushed, back pops it and shows no toast.
        tabs.onBackPressed();
        assertTrue(shown() instanceof ExploreFragment);
        assertNull(ShadowToast.getTextOfLatestToast());

        tabs.onBackPressed();
        assertEquals(tabs.getString(R.string.press_back), ShadowToast.getTextOfLatestToast());
        assertFalse(tabs.isFinishing());
        // Three seconds later a press warns again instead of leaving; only a second press right
        // after a warning finishes the activity.
        idle(3);
        tabs.onBackPressed();
        assertFalse(tabs.isFinishing());
        tabs.onBackPressed();
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void hostCallbacksReachTheTabs() throws Exception {
        signIn();
        open(null);
        StandIn.await(() -> ((RecyclerView) tabs.findViewById(R.id.explore_top_picks_recycler_view)).getChildCount() > 0);
        RecyclerView topPicks = tabs.findViewById(R.id.explore_top_picks_recycler_view);
        LikeButton heart = topPicks.getChildAt(0).findViewById(R.id.top_picks_listing_tab_favorite_button);
        boolean liked = heart.isLiked();
        // The first top pick from the API's first page is taken as the item in the list's first
        // row.
        String id = ApiClient.instance.getApi().getTopPicksItems(1).execute().body().getData().get(0).getId();
        // onSubmit with the opposite state must flip that row's heart after a looper second.
        tabs.onSubmit("Explore", id, !liked, "");
        idle(1);
        // The heart is looked up again because the row may have been rebound.
        heart = topPicks.getChildAt(0).findViewById(R.id.top_picks_listing_tab_favorite_button);
        assertEquals(!liked, heart.isLiked());

        tabs.requestStatusBarColor(R.color.colorThemeOne);
        assertEquals(colour(R.color.colorThemeOne), tabs.getWindow().getStatusBarColor());
        // onRangeSelected colours the tab bar with its first argument and sets the status bar to
        // colorThemeFifteen here.
        tabs.onRangeSelected(R.color.colorThemeOne, R.color.colorWhite);
        assertEquals(colour(R.color.colorThemeOne), ((ColorDrawable) tabLayout.getBackground()).getColor());
        assertEquals(colour(R.color.colorThemeFifteen), tabs.getWindow().getStatusBarColor());

        // showTab switches to the programme tab.
        tabs.showTab(1, R.color.colorWhite);
        assertTrue(shown() instanceof ProgrammeFragment);
    }

    @Test
    public void planYourVisitPromptComesAfterThirtySecondsOrAtOnceFromTheReminder() throws Exception {
        signIn();
        // The remote config manager is created before the defaults are replaced.
        RemoteConfigManager.Companion.getInstance();
        Map<String, Object> config = new HashMap<>(RemoteConfigDefaults.getDefaults());
        config.put("planYourVisitIsEnabled", true);
        // Turns the prompt on through the defaults alone; tearDown restores them.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(config);
        open(null);
        // open has already run one second, so the dialog is absent at 21 seconds and present at
        // 32.
        idle(20);
        assertNull(tabs.getSupportFragmentManager().findFragmentByTag("LorlaTraFragmentDialog"));
        idle(11);
        assertNotNull(tabs.getSupportFragmentManager().findFragmentByTag("LorlaTraFragmentDialog"));

        // Marked as not shown again, so the second open can show the prompt once more.
        LorlaTraPrefs.INSTANCE.resetDialogShown(tabs);
        // Coming from a notification, the prompt appears within two looper seconds instead of
        // thirty.
        open(new Intent(RuntimeEnvironment.getApplication(), TabActivity.class)
                .putExtra("entered-from-notification", true));
        idle(1);
        assertNotNull(tabs.getSupportFragmentManager().findFragmentByTag("LorlaTraFragmentDialog"));
    }
}
