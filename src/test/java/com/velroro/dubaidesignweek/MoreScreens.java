package com.velroro.dubaidesignweek;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.more.MoreTabs;

import com.velroro.dubaidesignweek.api.ApiClient;
import com.velroro.dubaidesignweek.pojo.login.LoginResponseDataObject;
import com.velroro.dubaidesignweek.ui.bottom_tab.TabActivity;

import java.time.Duration;
import java.util.UUID;


/** Opens a More-tab screen as the More menu does (TabActivity, its More tab, pushFragment), against the stand-in. */
public final class MoreScreens {
    private MoreScreens() {
    }

    /** Moves the main looper's clock on, letting network answers arrive on the way. */
    public static void idle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** Saves the session of a login answer as the app does. */
    public static LoginResponseDataObject.Data save(LoginResponseDataObject.Data login) {
        MoreTabs.db().saveUser(login.getUserInfo(), login.getToken());
        return login;
    }

    public static LoginResponseDataObject.Data signIn(String email, String password) throws Exception {
        StandIn.start();
        return MoreTabs.signIn(email, password);
    }

    /** A new user made through social sign-in, with no country and the given email ("" for none). */
    public static LoginResponseDataObject.Data signInNew(String email) throws Exception {
        StandIn.start();
        return save(ApiClient.instance.getApi().getSocialRegisterDetails("facebook", UUID.randomUUID().toString(),
                "android", "t", "New", "Visitor", email, "").execute().body().getData());
    }

    public static void signOut() {
        MoreTabs.db().clearUsers();
    }

    /** The main screen on its More tab, with the More menu loaded. */
    public static TabActivity moreTab() {
        StandIn.start();
        return MoreTabs.openMore();
    }

    /** Pushes the screen on the More tab and lets it load. */
    public static <T extends Fragment> T open(TabActivity tabs, T screen) throws InterruptedException {
        tabs.pushFragment(screen);
        idle(2);
        return screen;
    }

    public static void assertTexts(View view, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            assertEquals(idsAndTexts[i + 1], ((TextView) view.findViewById((Integer) idsAndTexts[i])).getText().toString().trim());
        }
    }
}
