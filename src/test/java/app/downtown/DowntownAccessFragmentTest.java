/*
 * Tests the Downtown access pass screen opened over the More tab. A signed-in user without an
 * email is asked for one in a dialog, then for a country through the CountryPicker, and only then
 * sees the pass. Error statuses from the profile save and the pass request surface as popup text.
 * MoreTabs helpers do the signing in, opening and idling, and the user is signed out after each
 * test.
 */
package app.downtown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import app.country.picker.CountryPicker;
import app.more.MoreTabs;

import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.StandIn;
import com.velroro.dubaidesignweek.api.ApiClient;
import com.velroro.dubaidesignweek.pojo.login.LoginResponseDataObject;
import com.velroro.dubaidesignweek.pojo.user.UserProfileResponseDataObject;
import com.velroro.dubaidesignweek.ui.bottom_tab.TabActivity;

import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DowntownAccessFragmentTest {

    @After
    public void tearDown() {
        // Signs out so the next test starts without this session.
        MoreTabs.signOut();
    }

    /**
     * Finds the picker the screen showed under the tag CountryPicker, filters it by search, taps
     * the first row, then idles so the choice is saved.
     */
    private static void pickCountry(TabActivity tabs, String search) {
        CountryPicker picker = (CountryPicker) tabs.getSupportFragmentManager().findFragmentByTag("CountryPicker");
        ((EditText) picker.getView().findViewById(R.id.country_picker_search)).setText(search);
        ListView countries = picker.getView().findViewById(R.id.country_picker_list);
        countries.performItemClick(countries.getAdapter().getView(0, null, countries), 0, 0);
        MoreTabs.idle(2);
    }

    @Test
    public void asksForTheMissingEmailAndCountryThenShowsThePass() throws Exception {
        // Signing in a new user with an empty email makes the screen open with the email dialog.
        LoginResponseDataObject.Data visitor = MoreTabs.signInNew("");
        TabActivity tabs = MoreTabs.openMore();
        View view = MoreTabs.open(tabs, new DowntownAccessFragment().newInstance(R.color.colorThemeOne)).getView();
        Dialog emailDialog = ShadowDialog.getLatestDialog();
        // A random address keeps each run's email unique on the server.
        String email = UUID.randomUUID() + "@example.com";
        ((EditText) emailDialog.findViewById(R.id.dialog_dtd_email_edittext)).setText(email);
        // a save answered with an error status shows its message, and the dialog stays for a retry
        StandInServer.FAIL_NEXT.put("v2/user/edit", 500);
        emailDialog.findViewById(R.id.dialog_dtd_email_continue_button).performClick();
        MoreTabs.idle(2);
        assertEquals("Failed with status 500", MoreTabs.popupText());
        // The dialog stayed after the 500, so the same continue button is clicked again as the
        // retry, which now succeeds.
        emailDialog.findViewById(R.id.dialog_dtd_email_continue_button).performClick();
        MoreTabs.idle(2);

        // with the email saved the pass is asked for again, and now the country is missing
        pickCountry(tabs, "saudi");

        // Both saves reached the server: the dialog is gone and the profile holds the typed email
        // and the picked country.
        assertFalse(emailDialog.isShowing());
        UserProfileResponseDataObject.User user = ApiClient.instance.getApi().getUserProfile().execute().body().getData().getUser();
        assertEquals(email, user.getEmail());
        assertEquals("Saudi Arabia", user.getCountry());
        // The barcode text is PASS- followed by the signed-in user's id; the date and time fields
        // put one period per line, joined by newlines.
        MoreTabs.assertTexts(view, R.id.downtown_access_title_textView, "Access Pass",
                R.id.downtown_access_sub_title_textView, "Downtown programme", R.id.downtown_access_category_textView, "Pass",
                R.id.downtown_access_location_textView, "Downtown",
                R.id.downtown_access_description_textView, "Show this pass at partner venues.",
                R.id.downtown_access_barcode_textView, "PASS-" + visitor.getUserInfo().getUId(),
                R.id.downtown_access_dates_textView, "09 - 14 November, 2020",
                R.id.downtown_access_date_textView, "2020-11-09 - 2020-11-11\n2020-11-12 - 2020-11-14",
                R.id.downtown_access_time_textView, "10:00 - 22:00\n10:00 - 18:00");
        assertEquals(View.VISIBLE, view.findViewById(R.id.downtown_access_barcode_imageView).getVisibility());
    }

    @Test
    public void errorStatusesShowTheirMessage() throws Exception {
        MoreTabs.signInNew(UUID.randomUUID() + "@example.com");
        TabActivity tabs = MoreTabs.openMore();
        // The pass request fails on first open, so its status is the popup text.
        StandInServer.FAIL_NEXT.put("v2/user/get_access_pass", 500);
        MoreTabs.open(tabs, new DowntownAccessFragment().newInstance(R.color.colorThemeOne));
        assertEquals("Failed with status 500", MoreTabs.popupText());

        // Backs out and reopens. This user has an email but no country, so the picker appears and
        // the country save is the one made to fail, with 502.
        tabs.onBackPressed();
        MoreTabs.open(tabs, new DowntownAccessFragment().newInstance(R.color.colorThemeOne));
        StandInServer.FAIL_NEXT.put("v2/user/edit", 502);
        pickCountry(tabs, "saudi");
        assertEquals("Failed with status 502", MoreTabs.popupText());
    }

    @Test
    public void leavingBeforeThePassComes() throws Exception {
        MoreTabs.signIn(StandIn.EMAIL, StandIn.PASSWORD);
        TabActivity tabs = MoreTabs.openMore();
        DowntownAccessFragment screen = new DowntownAccessFragment().newInstance(R.color.colorThemeOne);
        // The existing account has an email, so the screen goes to its pass request, and
        // leaveBeforeTheAnswer leaves before that request is answered.
        MoreTabs.leaveBeforeTheAnswer(tabs, screen);
    }
}
