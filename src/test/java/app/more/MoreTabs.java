/*
 * Static helpers shared by the More-tab tests. They create a signed-in session by calling the API
 * synchronously and storing the returned user and token through UserDatabaseHelper. They build
 * TabActivity with the tab at index 4 selected, push fragments onto it, and read views and popups
 * back. Network answers arrive on other threads while Robolectric's main looper only moves when
 * told to, so idle and awaitText step the looper so that posted callbacks and delays run. A test
 * that needs a session calls a sign-in helper before openMore, and signOut or clearUsers resets
 * that shared database state between tests.
 */
package app.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.database.UserDatabaseHelper;

import com.google.android.material.tabs.TabLayout;
import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.StandIn;
import com.velroro.dubaidesignweek.api.ApiClient;
import com.velroro.dubaidesignweek.pojo.login.LoginResponseDataObject;
import com.velroro.dubaidesignweek.ui.bottom_tab.TabActivity;

import java.time.Duration;
import java.util.UUID;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Test kit for the More tab's screens: sign-in as the app does, the main screen on tab 4. */
public final class MoreTabs {
    private MoreTabs() {
    }

    /**
     * Builds a new helper over the Robolectric application on each call; every helper here goes
     * through it, so they all see the same stored session.
     */
    public static UserDatabaseHelper db() {
        return new UserDatabaseHelper(RuntimeEnvironment.getApplication());
    }

    /** Saves the session of a login answer as the app does. */
    public static LoginResponseDataObject.Data save(LoginResponseDataObject.Data login) {
        // Stores the answer's user info and token, then returns the same object so callers can
        // read the token or user afterwards.
        db().saveUser(login.getUserInfo(), login.getToken());
        return login;
    }

    /** Signs in and saves the session as the app does. */
    public static LoginResponseDataObject.Data signIn(String email, String password) throws Exception {
        StandIn.start();
        // Runs the login call synchronously on the test thread with fixed device type and id, then
        // hands the answer's data to save.
        return save(ApiClient.instance.getApi().loginUser(email, password, "android", "d").execute().body().getData());
    }

    /** Registers and signs in a new user: no press centre, no vendor. */
    public static void signInNewUser() throws Exception {
        StandIn.start();
        // nanoTime makes each address differ, so repeated registrations in one run never reuse an
        // email.
        String email = "f." + System.nanoTime() + "@example.com";
        // The register answer is not read; only the sign-in that follows is stored.
        ApiClient.instance.getApi().getRegisterDetails("Fay", "New", email, "secret123", "android", "d").execute();
        signIn(email, "secret123");
    }

    /** A new user made through social sign-in, with no country and the given email ("" for none). */
    public static LoginResponseDataObject.Data signInNew(String email) throws Exception {
        StandIn.start();
        // A random UUID as the social id gives every call a fresh account, and the answer's data
        // is stored like a normal login.
        return save(ApiClient.instance.getApi().getSocialRegisterDetails("facebook", UUID.randomUUID().toString(),
                "android", "t", "New", "Visitor", email, "").execute().body().getData());
    }

    public static void signOut() {
        db().clearUsers();
    }

    /** The main screen with the More tab selected and its root loaded, against the stand-in. */
    public static TabActivity openMore() {
        StandIn.start();
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // before a tab is selected.
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        ((TabLayout) tabs.findViewById(R.id.tabs)).getTabAt(4).select();
        // Two seconds of stepped looper time let the tab switch and the root screen's first load
        // finish.
        idle(2);
        return tabs;
    }

    /** Pushes the screen on the More tab and lets it load. */
    public static <T extends Fragment> T open(TabActivity tabs, T screen) {
        // Pushing goes through the activity as the More tab does, then idle gives the screen time
        // to ask for and show its data.
        tabs.pushFragment(screen);
        idle(2);
        return screen;
    }

    /** Pushes the screen and goes back before its answer comes; the answer then arrives without a crash. */
    public static void leaveBeforeTheAnswer(TabActivity tabs, Fragment screen) {
        tabs.pushFragment(screen);
        // Back is pressed before any looper time passes, so the screen's request is still out when
        // it leaves; the idle after it lets the answer land on a detached screen, and any
        // exception there fails the test.
        tabs.onBackPressed();
        idle(2);
        assertFalse(screen.isAdded());
    }

    /** The message of the newest popup. */
    public static String popupText() {
        // Reads the view with id text inside the last dialog Robolectric recorded, trimmed; it
        // throws if no dialog was shown or that view is missing.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString().trim();
    }

    /** Moves the main looper's clock on past the screens' delays and animations, letting network answers arrive on the way. */
    public static void idle(int seconds) {
        // Ten 100 ms steps per second: idle(2) moves the clock 2 s in 20 steps. Each step also
        // sleeps 50 ms of real time so network threads can answer and post their callbacks before
        // the next step runs them.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** The fragment on top: the last one shown with a view. */
    public static Fragment top(TabActivity tabs) {
        // Keeps the last visible fragment with a view in the manager's list, so a later entry wins
        // over the one shown under it; null when none is visible.
        Fragment shown = null;
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f.isVisible() && f.getView() != null) {
                shown = f;
            }
        }
        return shown;
    }

    public static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Arguments come in pairs of view id then expected text, and each view's text is compared
     * trimmed, e.g. assertTexts(v, R.id.a, "x", R.id.b, "y") checks two views; an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void assertTexts(android.view.View view, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            assertEquals(idsAndTexts[i + 1], text(view, (Integer) idsAndTexts[i]).trim());
        }
    }

    /** Pulls to refresh: the refresh listener runs as on a swipe. */
    public static void refresh(SwipeRefreshLayout swipe) throws Exception {
        // SwipeRefreshLayout keeps its listener in a private field, so it is read by reflection; a
        // different field name in the library makes getDeclaredField throw NoSuchFieldException.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is turned on first, as a real swipe would, so the screen can turn it off when
        // its reload ends and tests can wait on that.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Waits for the top fragment's view to show text in the view with this id. */
    public static void awaitText(TabActivity tabs, int id, String text) {
        // The top fragment is looked up again on every poll because pushes can change it while
        // waiting.
        StandIn.await(() -> {
            Fragment f = top(tabs);
            // A missing view counts as not yet; contains rather than equals lets the text sit
            // inside a longer label.
            TextView v = f == null ? null : f.getView().findViewById(id);
            return v != null && v.getText().toString().contains(text);
        });
    }
}
