/*
 * Tests the My schedule tab, VelbeNorFragment, which shows one child page per day under a
 * TabLayout of six days. setUp registers and logs in a fresh user, saves the login, and schedules
 * programme 1 on the second day before any screen opens. The main test reads each day's row count
 * as a string of digits through rows(). It then checks that TabActivity.onScheduleChanged reloads
 * the pages, that unscheduling from a row removes that row, that a detach and attach rebuilds the
 * view with six days, and that the map and AR buttons open their screens. A second test clears the
 * user and checks that a guest sees only empty days and no login dialog.
 */
package app.velbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.augmented.AugmentedFragment;
import app.database.UserDatabaseHelper;
import app.ui.dialog.MapFragment;

import com.google.android.material.tabs.TabLayout;
import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.StandIn;
import com.velroro.dubaidesignweek.api.API;
import com.velroro.dubaidesignweek.api.ApiClient;
import com.velroro.dubaidesignweek.pojo.login.LoginResponseDataObject;
import com.velroro.dubaidesignweek.ui.bottom_tab.TabActivity;

import java.time.Duration;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The My schedule tab (root tab 3 of TabActivity) against the stand-in, for a fresh user. */
@RunWith(RobolectricTestRunner.class)
public class VelbeNorFragmentTest {
    private UserDatabaseHelper db;
    private API api;
    private TabActivity tabs;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        db = new UserDatabaseHelper(RuntimeEnvironment.getApplication());
        api = ApiClient.instance.getApi();
        // A random UUID keeps the email unique, so each run registers a new user with an empty
        // schedule apart from the entry added below.
        String email = "schedule-" + UUID.randomUUID() + "@example.com";
        api.getRegisterDetails("Sam", "Plan", email, StandIn.PASSWORD, "android", "d").execute();
        LoginResponseDataObject login = api.loginUser(email, StandIn.PASSWORD, "android", "d").execute().body();
        db.saveUser(login.getData().getUserInfo(), login.getData().getToken());
        api.addToSchedule("1", "2020-11-10", "10:00", "18:00").execute();
    }

    @After
    public void tearDown() {
        db.clearUsers();
    }

    private void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Keeps the last visible fragment in FragmentManager order, so with nested screens it ends on
     * the one on top; the result is null if none is visible.
     */
    private Fragment shown() {
        Fragment shown = null;
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                shown = f;
            }
        }
        return shown;
    }

    /** Rows of the page for each day, in tab order. */
    private String rows(VelbeNorFragment schedule) {
        StringBuilder out = new StringBuilder();
        // Each child fragment is one day's page, and each count is appended as one digit, so
        // "010000" means only the second day has a row; a count of ten or more would take two
        // characters.
        for (Fragment page : schedule.getChildFragmentManager().getFragments()) {
            RecyclerView list = page.getView().findViewById(R.id.programme_first_recycler_view);
            out.append(list.getAdapter().getItemCount());
        }
        return out.toString();
    }

    @Test
    public void scheduleTabListsEachDaysProgrammesAndOpensMapAndAr() throws Exception {
        tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        TabLayout bottom = tabs.findViewById(R.id.tabs);
        bottom.getTabAt(3).select();
        idle(1);
        VelbeNorFragment schedule = (VelbeNorFragment) shown();
        TabLayout days = schedule.getView().findViewById(R.id.my_schedule_prg_tabs);
        assertEquals(6, days.getTabCount());
        // The second day tab's custom view shows the date number and short weekday of the
        // programme scheduled in setUp.
        View tuesday = days.getTabAt(1).getCustomView();
        assertEquals("10", ((TextView) tuesday.findViewById(R.id.date_textView)).getText().toString());
        assertEquals("Tue", ((TextView) tuesday.findViewById(R.id.day_textView)).getText().toString());
        TextView none = schedule.getChildFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.programme_first_no_data_textView);
        // Waits for loading to settle: the first day's empty message is shown and only the second
        // day holds a row.
        StandIn.await(() -> none.isShown() && rows(schedule).equals("010000"));
        // nothing shown is drawn over the message: a later sibling is drawn on top
        ViewGroup page = (ViewGroup) none.getParent();
        for (int i = page.indexOfChild(none) + 1; i < page.getChildCount(); i++) {
            assertNotEquals(View.VISIBLE, page.getChildAt(i).getVisibility());
        }
        assertEquals(tabs.getString(R.string.no_myschedule_programme), none.getText().toString());

        // scheduled elsewhere: TabActivity's "MyScheduleDetails" report reloads every day
        api.addToSchedule("1", "2020-11-09", "10:00", "18:00").execute();
        tabs.onScheduleChanged("MyScheduleDetails");
        // After the report, both days reload, so the first day's count goes from 0 to 1.
        StandIn.await(() -> rows(schedule).equals("110000"));
        // taken off its Monday here, with the More tab never opened: the row goes
        RecyclerView monday = schedule.getChildFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.programme_first_recycler_view);
        // The favourite button on the first day's only row takes the programme off that day, and
        // the count drops back to 0.
        monday.getChildAt(0).findViewById(R.id.programme_listing_tab_favorite_button).performClick();
        StandIn.await(() -> rows(schedule).equals("010000"));

        // its view made again keeps six days, and a report still reloads the pages shown
        tabs.getSupportFragmentManager().beginTransaction().detach(schedule).commitNow();
        tabs.getSupportFragmentManager().beginTransaction().attach(schedule).commitNow();
        idle(1);
        assertEquals(6, ((TabLayout) schedule.getView().findViewById(R.id.my_schedule_prg_tabs)).getTabCount());
        // The first day's entry was removed above, so it is scheduled again to make the reload
        // visible.
        api.addToSchedule("1", "2020-11-09", "10:00", "18:00").execute();
        tabs.onScheduleChanged("MyScheduleDetails");
        StandIn.await(() -> rows(schedule).equals("110000"));
        // days is read again from the rebuilt view, so the later tab count check uses the live
        // TabLayout.
        days = schedule.getView().findViewById(R.id.my_schedule_prg_tabs);

        schedule.getView().findViewById(R.id.my_schedule_prg_map_textView).performClick();
        idle(1);
        assertTrue(shown() instanceof MapFragment);
        tabs.onBackPressed();
        idle(1);
        // Back from the map returns to the same schedule instance, and its day tabs still number
        // six.
        assertEquals(schedule, shown());
        assertEquals(6, days.getTabCount());
        schedule.getView().findViewById(R.id.my_schedule_prg_augmented_textView).performClick();
        idle(1);
        assertTrue(shown() instanceof AugmentedFragment);
    }

    @Test
    public void aGuestHasNothingScheduledAndNoSessionDialog() {
        // Clearing the saved user before the activity is built makes this run as a guest.
        db.clearUsers();
        tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        ((TabLayout) tabs.findViewById(R.id.tabs)).getTabAt(3).select();
        idle(1);
        // StandIn.settle, then another idle, so any requests started for the guest have finished
        // before the pages are checked.
        StandIn.settle();
        idle(1);
        for (Fragment page : ((VelbeNorFragment) shown()).getChildFragmentManager().getFragments()) {
            assertTrue(page.getView().findViewById(R.id.programme_first_no_data_textView).isShown());
        }
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // No dialog that has been shown contains a login_button view.
            assertNull(shown.findViewById(R.id.login_button));
        }
    }
}
