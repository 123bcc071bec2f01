package com.velroro.dubaidesignweek;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import app.database.UserDatabaseHelper;

import com.google.android.material.tabs.TabLayout;
import com.velroro.dubaidesignweek.api.ApiClient;
import com.velroro.dubaidesignweek.pojo.login.LoginResponseDataObject;
import com.velroro.dubaidesignweek.ui.bottom_tab.TabActivity;

import java.time.Duration;
import java.util.UUID;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Opens a More-tab screen as the More menu does: TabActivity, its More tab, pushFragment. */
public final class MoreScreens {
    private MoreScreens() {
    }

    /** Moves the main looper's clock on, letting network answers arrive on the way. */
    public static void idle(int seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Saves the session of a login answer as the app does. */
    public static LoginResponseDataObject.Data save(LoginResponseDataObject login) {
        assertNotNull(login.getErrors().toString(), login.getData());
        new UserDatabaseHelper(RuntimeEnvironment.getApplication()).saveUser(login.getData().getUserInfo(), login.getData().getToken());
        return login.getData();
    }

    public static LoginResponseDataObject.Data signIn(String email, String password) throws Exception {
        return save(ApiClient.instance.getApi().loginUser(email, password, "android", "t").execute().body());
    }

    /** Signs in a new user made through social sign-in, with no country and the given email ("" for none). */
    public static LoginResponseDataObject.Data signInNew(String email) throws Exception {
        return save(ApiClient.instance.getApi().getSocialRegisterDetails("facebook", UUID.randomUUID().toString(),
                "android", "t", "New", "Visitor", email, "").execute().body());
    }

    public static void signOut() {
        new UserDatabaseHelper(RuntimeEnvironment.getApplication()).clearUsers();
    }

    /** The main screen on its More tab, with the More menu loaded. */
    public static TabActivity moreTab() {
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        ((TabLayout) tabs.findViewById(R.id.tabs)).getTabAt(4).select();
        idle(2);
        return tabs;
    }

    /** Pushes the screen on the More tab and lets it load. */
    public static <T extends Fragment> T open(TabActivity tabs, T screen) {
        tabs.pushFragment(screen);
        idle(2);
        return screen;
    }
}
