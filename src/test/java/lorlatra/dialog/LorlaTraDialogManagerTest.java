/*
 * Checks when LorlaTraDialogManager offers the plan-your-visit dialog and how its reminder alarm
 * and notification behave. The Remote Config flag planYourVisitIsEnabled is switched by replacing
 * the in-app defaults, and tearDown restores the usual defaults and clears stored users so later
 * tests start signed out with the flag as defaulted. The dialog is found in TabActivity by
 * fragment tag. The reminder is an RTC_WAKEUP alarm whose operation posts notification 1999;
 * tapping it opens WelcomeActivity, which leads to the tabs showing the dialog.
 */
package lorlatra.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import app.database.UserDatabaseHelper;
import app.remoteconfig.RemoteConfigDefaults;
import app.remoteconfig.RemoteConfigManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.velroro.dubaidesignweek.StandIn;
import com.velroro.dubaidesignweek.api.ApiClient;
import com.velroro.dubaidesignweek.pojo.login.LoginResponseDataObject;
import com.velroro.dubaidesignweek.ui.bottom_tab.TabActivity;
import com.velroro.dubaidesignweek.ui.welcome.WelcomeActivity;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/** When the plan-your-visit dialog is offered, and its reminder notification. */
@RunWith(RobolectricTestRunner.class)
public class LorlaTraDialogManagerTest {
    /**
     * The tag the dialog fragment is added under in TabActivity.
     */
    private static final String TAG = "LorlaTraFragmentDialog";
    /**
     * A single shared object, so its shown state persists until resetAndCancelNotification clears
     * it.
     */
    private final LorlaTraDialogManager manager = LorlaTraDialogManager.INSTANCE;
    private Application app;
    private UserDatabaseHelper db;

    @Before
    public void setUp() {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        db = new UserDatabaseHelper(app);
        // Called for its effect of creating the shared instance before a test touches Remote
        // Config.
        RemoteConfigManager.Companion.getInstance();
    }

    @After
    public void tearDown() {
        db.clearUsers();
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(RemoteConfigDefaults.getDefaults());
    }

    private void enable(boolean on) {
        // Copies every default and overrides only the flag, so the other keys keep their defaults.
        Map<String, Object> config = new HashMap<>(RemoteConfigDefaults.getDefaults());
        config.put("planYourVisitIsEnabled", on);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(config);
    }

    private void signIn() throws Exception {
        LoginResponseDataObject login = ApiClient.instance.getApi()
                .loginUser(StandIn.EMAIL, StandIn.PASSWORD, "android", "d").execute().body();
        db.saveUser(login.getData().getUserInfo(), login.getData().getToken());
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void offeredThirtySecondsInOnlyWhenOnSignedInAndNotShownBefore() throws Exception {
        // Offering needs both a signed-in user and the flag: signed in with the flag off gives
        // false, the flag on while signed out gives false, and both give true.
        signIn();
        assertFalse(manager.shouldShow(app));
        enable(true);
        db.clearUsers();
        assertFalse(manager.shouldShow(app));
        signIn();
        assertTrue(manager.shouldShow(app));

        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        // Not there after 29 seconds but there after 31, so it appears about 30 seconds after the
        // screen opens.
        idle(29);
        assertNull(tabs.getSupportFragmentManager().findFragmentByTag(TAG));
        idle(2);
        assertNotNull(tabs.getSupportFragmentManager().findFragmentByTag(TAG));
        // Once shown, it is no longer offered.
        assertFalse(manager.shouldShow(app));

        TabActivity again = Robolectric.buildActivity(TabActivity.class).setup().get();
        // A second tabs screen never shows it, even after 31 seconds.
        idle(31);
        assertNull(again.getSupportFragmentManager().findFragmentByTag(TAG));
        // logging out resets it
        manager.resetAndCancelNotification(app);
        assertTrue(manager.shouldShow(app));
    }

    @Test
    public void reminderAfterLeavingOpensTheAppOnTheDialog() throws Exception {
        enable(true);
        signIn();
        ActivityController<TabActivity> left = Robolectric.buildActivity(TabActivity.class).setup();
        // the screen's Remote Config fetches, answered in turn, have come back before it is left
        boolean[] fetched = {false};
        // Fetches are answered in turn, so once this callback runs, the screen's earlier fetches
        // have come back too.
        RemoteConfigManager.Companion.getInstance().fetch(() -> {
            fetched[0] = true;
            return Unit.INSTANCE;
        });
        StandIn.await(() -> fetched[0]);
        left.pause().stop().destroy();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Due 25 to 30 seconds from now; the lower bound leaves room for time the test itself
        // used.
        long in = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(in > 25_000 && in <= 30_000);

        // Fires the alarm by hand, then idles so the notification is posted.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification reminder = shadowOf(notifications).getNotification(1999);
        assertEquals(RemoteConfigManager.Companion.getInstance().getPlanYourVisitTitle(),
                reminder.extras.getString(Notification.EXTRA_TITLE));

        // The intent saved in the notification's PendingIntent is what a tap would launch.
        Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, tap).setup().get();
        idle(2);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        // The tabs are built from the intent the welcome screen started, and show the dialog
        // within two seconds.
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class, next).setup().get();
        idle(2);
        assertNotNull(tabs.getSupportFragmentManager().findFragmentByTag(TAG));
        // showing it takes the reminder away, and a reminder firing later posts nothing
        assertNull(shadowOf(notifications).getNotification(1999));
        assertNull(alarms.getNextScheduledAlarm());
        // Firing the same alarm again posts nothing, since the dialog was already shown.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(1999));

        // Scheduling sets an alarm, and the reset cancels it.
        manager.scheduleVisitNotification(app);
        assertNotNull(alarms.getNextScheduledAlarm());
        manager.resetAndCancelNotification(app);
        assertNull(alarms.getNextScheduledAlarm());
    }
}
