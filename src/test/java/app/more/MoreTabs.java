package app.more;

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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test kit for the More tab's screens: sign-in as the app does, the main screen on tab 4. */
public final class MoreTabs {
    private MoreTabs() {
    }

    public static UserDatabaseHelper db() {
        return new UserDatabaseHelper(RuntimeEnvironment.getApplication());
    }

    /** Signs in and saves the session as the app does. */
    public static LoginResponseDataObject.Data signIn(String email, String password) throws Exception {
        LoginResponseDataObject login = ApiClient.instance.getApi().loginUser(email, password, "android", "d").execute().body();
        db().saveUser(login.getData().getUserInfo(), login.getData().getToken());
        return login.getData();
    }

    /** Registers and signs in a new user: no press centre, no vendor. */
    public static void signInNewUser() throws Exception {
        String email = "f." + System.nanoTime() + "@example.com";
        ApiClient.instance.getApi().getRegisterDetails("Fay", "New", email, "secret123", "android", "d").execute();
        signIn(email, "secret123");
    }

    /** The main screen with the More tab selected and its root loaded. */
    public static TabActivity openMore() {
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        ((TabLayout) tabs.findViewById(R.id.tabs)).getTabAt(4).select();
        idle();
        return tabs;
    }

    /** Runs the main looper past the screens' delays and animations, and lets responses come in. */
    public static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The fragment on top: the last one shown with a view. */
    public static Fragment top(TabActivity tabs) {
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

    /** Pulls to refresh: the refresh listener runs as on a swipe. */
    public static void refresh(SwipeRefreshLayout swipe) throws Exception {
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Waits for the top fragment's view to show text in the view with this id. */
    public static void awaitText(TabActivity tabs, int id, String text) {
        StandIn.await(() -> {
            Fragment f = top(tabs);
            TextView v = f == null ? null : f.getView().findViewById(id);
            return v != null && v.getText().toString().contains(text);
        });
    }
}
