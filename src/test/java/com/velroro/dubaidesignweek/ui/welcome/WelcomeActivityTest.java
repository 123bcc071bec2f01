/*
 * Covers the welcome screen's paths. With a stored session it goes straight to the tabs, retrying
 * while offline but only while shown; without one it shows the welcome, asks for a permission and
 * shows an update dialog. It also checks the screens its buttons and supporter logos open, and
 * Facebook sign-in with and without an email and with a provider error. Sessions are stored by
 * logging in through ApiClient directly, and tearDown clears users and puts back LoginButton's
 * static test hooks.
 */
package com.velroro.dubaidesignweek.ui.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import android.widget.EditText;
import android.widget.TextView;

import app.database.UserDatabaseHelper;

import com.facebook.FacebookException;
import com.facebook.login.widget.LoginButton;
import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.StandIn;
import com.velroro.dubaidesignweek.api.ApiClient;
import com.velroro.dubaidesignweek.pojo.login.LoginResponseDataObject;
import com.velroro.dubaidesignweek.ui.bottom_tab.TabActivity;
import com.velroro.dubaidesignweek.ui.login.LoginActivity;
import com.velroro.dubaidesignweek.ui.register.RegisterActivity;
import com.velroro.dubaidesignweek.ui.web_view.WebViewActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The welcome screen as the launcher opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private UserDatabaseHelper db;

    @Before
    public void setUp() {
        StandIn.start();
        db = new UserDatabaseHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        db.clearUsers();
        // Static hooks outlive the test, so they are reset here or a later test would inherit an
        // empty email or an error.
        LoginButton.testUserEmail = "fb.user@example.com";
        LoginButton.testError = null;
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Builds the screen and idles two seconds so its timed work has run before any check.
     */
    private static WelcomeActivity open() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idle(2);
        return welcome;
    }

    private static String next(WelcomeActivity welcome) {
        Intent intent = shadowOf(welcome).getNextStartedActivity();
        // Returns null instead of throwing when nothing was started.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void storedSessionGoesStraightToTheTabs() throws Exception {
        // A synchronous login call through the API gives a real user and token to store before the
        // screen opens.
        LoginResponseDataObject login = ApiClient.instance.getApi()
                .loginUser(StandIn.EMAIL, StandIn.PASSWORD, "android", "").execute().body();
        db.saveUser(login.getData().getUserInfo(), login.getData().getToken());
        WelcomeActivity welcome = open();
        assertEquals(TabActivity.class.getName(), next(welcome));
        assertTrue(welcome.isFinishing());
        // relativeLayout62 is visible when a session is stored and gone without one.
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.relativeLayout62).getVisibility());
    }

    @Test
    public void storedSessionOfflineRetriesOnlyWhileTheScreenIsShown() throws Exception {
        LoginResponseDataObject login = ApiClient.instance.getApi()
                .loginUser(StandIn.EMAIL, StandIn.PASSWORD, "android", "").execute().body();
        db.saveUser(login.getData().getUserInfo(), login.getData().getToken());
        // The current network info is saved so it can be restored; a null active network is what
        // the screen sees as offline.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Five simulated seconds is enough for at least one no-internet toast.
        idle(5);
        assertEquals(controller.get().getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        // After pause and stop, ten idle seconds produce no toast, so retries halt while the
        // screen is hidden.
        controller.pause().stop();
        ShadowToast.reset();
        idle(10);
        assertEquals(0, ShadowToast.shownToastCount());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // With the network back, the retry after restart reaches the tabs within a second.
        controller.restart().resume();
        idle(1);
        assertEquals(TabActivity.class.getName(), next(controller.get()));
    }

    @Test
    public void withoutSessionShowsTheWelcomeAndAsksForTheUpdate() {
        WelcomeActivity welcome = open();
        assertEquals(View.GONE, welcome.findViewById(R.id.relativeLayout62).getVisibility());
        // The permission request is made with request code 1.
        assertEquals(1, shadowOf(welcome).getLastRequestedPermission().requestCode);
        // The update dialog follows a server answer, so it is polled for.
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals("A new version of the app is available.",
                ((TextView) update.findViewById(R.id.textView131)).getText().toString());
    }

    @Test
    public void buttonsAndSupporterLogosOpenTheirScreens() {
        WelcomeActivity welcome = open();
        welcome.findViewById(R.id.welcome_login_button).performClick();
        assertEquals(LoginActivity.class.getName(), next(welcome));
        welcome.findViewById(R.id.welcome_register_label_textView).performClick();
        assertEquals(RegisterActivity.class.getName(), next(welcome));
        welcome.findViewById(R.id.welcome_toolbar_continue_label).performClick();
        assertEquals(TabActivity.class.getName(), next(welcome));

        // Logos and names pair by index.
        int[] logos = {R.id.supporter1Iv, R.id.supporter2Iv, R.id.supporter3Iv};
        String[] names = {"Harbor Arts Quarter", "Dubai Culture & Arts Authority (DCAA)", "A.R.M. Holding"};
        for (int i = 0; i < logos.length; i++) {
            idle(2);
            welcome.findViewById(logos[i]).performClick();
            Intent page = shadowOf(welcome).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            // The name travels as "company_name" and becomes the web screen's toolbar text; the
            // page URL travels as "detail_page_link" and is loaded unchanged.
            assertEquals(names[i], page.getStringExtra("company_name"));
            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
            assertEquals(names[i], ((TextView) web.findViewById(R.id.about_toolbar_back)).getText().toString());
            assertEquals(page.getStringExtra("detail_page_link"),
                    shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        }
    }

    @Test
    public void facebookSignInRegistersTheUserAndOpensTheTabs() {
        WelcomeActivity welcome = open();
        // imageView12 starts the Facebook sign-in.
        welcome.findViewById(R.id.imageView12).performClick();
        StandIn.await(() -> db.getUserToken() != null);
        idle(1);
        assertEquals(TabActivity.class.getName(), next(welcome));
        // isVendor returns a Boolean object, so it is compared with Boolean.FALSE; a null would
        // fail.
        assertEquals(Boolean.FALSE, db.isVendor());
    }

    @Test
    public void facebookWithoutEmailAsksForOneAndErrorsShowTheAppsMessage() {
        // An empty email from the provider makes the screen ask for one in a dialog.
        LoginButton.testUserEmail = "";
        WelcomeActivity welcome = open();
        welcome.findViewById(R.id.imageView12).performClick();
        idle(1);
        Dialog ask = null;
        // Keeps the last showing dialog that has the email field.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.dialog_dtd_email_edittext) != null) ask = d;
        }
        EditText email = ask.findViewById(R.id.dialog_dtd_email_edittext);
        View go = ask.findViewById(R.id.dialog_dtd_email_continue_button);
        // Empty input, then a value with no at sign, each give a toast and leave the dialog open;
        // a unique valid address closes it and signs in.
        go.performClick();
        assertEquals(welcome.getString(R.string.enter_email_address), ShadowToast.getTextOfLatestToast());
        email.setText("no-at-sign");
        go.performClick();
        assertEquals(welcome.getString(R.string.enter_valid_email_format), ShadowToast.getTextOfLatestToast());
        email.setText("fb.noemail" + System.nanoTime() + "@example.com");
        go.performClick();
        assertFalse(ask.isShowing());
        StandIn.await(() -> db.getUserToken() != null);
        idle(1);
        assertEquals(TabActivity.class.getName(), next(welcome));
        // Cleared so the error case starts signed out.
        db.clearUsers();

        // The provider error is reported at once as the login_failed toast, and nothing is stored.
        LoginButton.testError = new FacebookException("denied");
        welcome.findViewById(R.id.imageView12).performClick();
        assertEquals(welcome.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertNull(db.getUserToken());
    }
}
