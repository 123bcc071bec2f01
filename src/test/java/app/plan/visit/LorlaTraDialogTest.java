/*
 * Robolectric tests for the visit-planning dialog that LorlaTraDialogManager shows over
 * TabActivity. setUp registers a fresh user over the API, signs in and stores the session, so the
 * dialog's requests carry that user's token; tearDown clears it. open shows the dialog, checks the
 * loader gives way to the submit button, then measures and lays out the day list by hand so its
 * rows exist as children for days and chip to read. The tests seed a planned slot over the API,
 * tap chips, submit, and read the saved plan back over the API.
 */
package app.plan.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.database.UserDatabaseHelper;
import app.remoteconfig.RemoteConfigManager;

import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.StandIn;
import com.velroro.dubaidesignweek.api.API;
import com.velroro.dubaidesignweek.api.ApiClient;
import com.velroro.dubaidesignweek.pojo.login.LoginResponseDataObject;
import com.velroro.dubaidesignweek.pojo.plan_visit.Slot;
import com.velroro.dubaidesignweek.ui.bottom_tab.TabActivity;

import java.util.UUID;

import lorlatra.dialog.LorlaTraDialogManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The plan-your-visit dialog in TabActivity, against the stand-in's user/visit_plan paths. */
@RunWith(RobolectricTestRunner.class)
public class LorlaTraDialogTest {
    /**
     * The dialog is looked up in the fragment manager by this tag, so it has to match the tag the
     * manager shows it under or every lookup returns null.
     */
    private static final String TAG = "LorlaTraFragmentDialog";
    private UserDatabaseHelper db;
    private API api;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        // Touches the Remote Config singleton before any activity is built.
        RemoteConfigManager.Companion.getInstance();
        db = new UserDatabaseHelper(RuntimeEnvironment.getApplication());
        api = ApiClient.instance.getApi();
        // A random UUID keeps each test's user apart from those of earlier tests on the same
        // server.
        String email = "visit-" + UUID.randomUUID() + "@example.com";
        api.getRegisterDetails("Vi", "Sit", email, StandIn.PASSWORD, "android", "d").execute();
        LoginResponseDataObject login = api.loginUser(email, StandIn.PASSWORD, "android", "d").execute().body();
        db.saveUser(login.getData().getUserInfo(), login.getData().getToken());
    }

    @After
    public void tearDown() {
        db.clearUsers();
    }

    /** Opens the dialog through the manager; the loader shows until the days have come. */
    private View open(FragmentManager fm) {
        LorlaTraDialogManager.INSTANCE.showDialog(fm);
        // Runs the show transaction at once so the lookup on the next line finds the dialog and
        // its view.
        fm.executePendingTransactions();
        View view = fm.findFragmentByTag(TAG).getView();
        // Checked before any waiting, while the days request is still out; after the wait the
        // loader must be GONE.
        assertEquals(View.VISIBLE, view.findViewById(R.id.progressBar).getVisibility());
        StandIn.await(() -> view.findViewById(R.id.submitButton).isShown());
        assertEquals(View.GONE, view.findViewById(R.id.progressBar).getVisibility());
        RecyclerView list = view.findViewById(R.id.listView);
        // Without a measure and layout pass the RecyclerView holds no child rows, so it is sized
        // exactly to 1080x1920 and laid out, and days and chip can read its children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return view;
    }

    /** Each day row: its date, then its chips (* planned, - hidden). */
    private static String days(View dialog) {
        // Each row is written as its date, then each chip's label followed by * when selected and
        // - when not shown, then | to end the row, e.g. "Nov 10 Morning* Afternoon Evening-|"; no
        // rows gives "".
        RecyclerView list = dialog.findViewById(R.id.listView);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Newlines in the date label become spaces so each row stays on one line of the
            // result.
            out.append(((TextView) row.findViewById(R.id.monthDayTv)).getText().toString().replace('\n', ' '));
            ViewGroup chips = row.findViewById(R.id.slotFlowLayout);
            for (int j = 0; j < chips.getChildCount(); j++) {
                View chip = chips.getChildAt(j);
                out.append(' ').append(((TextView) chip).getText())
                        .append(chip.isSelected() ? "*" : "").append(chip.isShown() ? "" : "-");
            }
            out.append('|');
        }
        return out.toString();
    }

    /**
     * day and slot index laid-out children directly, so this only works after open has laid the
     * list out.
     */
    private static View chip(View dialog, int day, int slot) {
        RecyclerView list = dialog.findViewById(R.id.listView);
        return ((ViewGroup) list.getChildAt(day).findViewById(R.id.slotFlowLayout)).getChildAt(slot);
    }

    @Test
    public void dialogShowsDaysSortedAndSubmitsTheTappedSlots() throws Exception {
        // Plans one slot before the dialog opens; it must come up selected, and it shows as Nov 10
        // Morning below.
        api.submitPlannedSlots("2020-11-10-1").execute();
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        // the main screen fetches the published Remote Config: the title and the hidden slot come from it
        StandIn.await(() -> RemoteConfigManager.Companion.getInstance().isPlanYourVisitEnabled());
        // The Remote Config wait above comes before opening, so the title, subtitle and hidden
        // chip are already set when the dialog is built.
        FragmentManager fm = tabs.getSupportFragmentManager();
        View dialog = open(fm);
        assertEquals("Plan your visit", ((TextView) dialog.findViewById(R.id.titleTv)).getText().toString());
        assertEquals(RemoteConfigManager.Companion.getInstance().getPlanYourVisitSubtitle(),
                ((TextView) dialog.findViewById(R.id.subtitleTv)).getText().toString());
        // Days come in date order with three chips each; the seeded slot carries * and the Nov 10
        // Evening chip carries - because it is hidden.
        assertEquals("Nov 09 Morning Afternoon Evening|Nov 10 Morning* Afternoon Evening-|"
                + "Nov 11 Morning Afternoon Evening|", days(dialog));

        // Taps Nov 11 Evening, Nov 10 Morning and Nov 09 Afternoon; the middle tap turns the
        // seeded slot off, so two slots are saved. The ids below follow date plus chip index plus
        // one: chip (0,1) gives 2020-11-09-2 and chip (2,2) gives 2020-11-11-3.
        chip(dialog, 2, 2).performClick();
        chip(dialog, 1, 0).performClick();
        chip(dialog, 0, 1).performClick();
        dialog.findViewById(R.id.submitButton).performClick();
        StandIn.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Your visit plan is saved", ShadowToast.getTextOfLatestToast());
        // Runs the pending dismissal so the tag lookup sees the dialog gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fm.findFragmentByTag(TAG));
        StringBuilder planned = new StringBuilder();
        for (Slot slot : api.getLorlaTra().execute().body().getData().getSlots()) {
            // Appends each planned slot id with a trailing space, in the order the API lists them.
            planned.append(slot.getPlanned() ? slot.getId() + " " : "");
        }
        assertEquals("2020-11-09-2 2020-11-11-3 ", planned.toString());

        // Opening again fetches the days anew, so the chips now show the saved plan instead of the
        // seeded one.
        dialog = open(fm);
        assertEquals("Nov 09 Morning Afternoon* Evening|Nov 10 Morning Afternoon Evening-|"
                + "Nov 11 Morning Afternoon Evening*|", days(dialog));
        // Skip closes the dialog without submitting anything.
        dialog.findViewById(R.id.skipButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fm.findFragmentByTag(TAG));
    }

    @Test
    public void signedOutUserGetsAnEmptyDialogThatSkips() {
        // Drops the session saved in setUp, so the dialog asks for days with no user stored.
        db.clearUsers();
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        View dialog = open(tabs.getSupportFragmentManager());
        // With no user there are no day rows at all, and skip still closes the dialog.
        assertEquals("", days(dialog));
        dialog.findViewById(R.id.skipButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(tabs.getSupportFragmentManager().findFragmentByTag(TAG));
    }
}
