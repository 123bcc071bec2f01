/*
 * Drives PushNotificationService directly with built RemoteMessages and reads the posted
 * notifications from the shadow NotificationManager. The first test shows that nothing is posted
 * while no user is stored. It then signs in through the API and, for a custom, a programme and a
 * news push, follows each notification's tap intent into a new TabActivity and checks which
 * fragment ends on top with which argument. tearDown removes the stored user so later tests start
 * signed out.
 */
package com.velroro.dubaidesignweek.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import app.common.AppUtilsKt;
import app.directions.ProgrammeDetailFragment;
import app.latest.detail.LatestDetailFragment;
import app.database.UserDatabaseHelper;

import com.google.firebase.messaging.RemoteMessage;
import com.velroro.dubaidesignweek.StandIn;
import com.velroro.dubaidesignweek.api.ApiClient;
import com.velroro.dubaidesignweek.pojo.login.LoginResponseDataObject;
import com.velroro.dubaidesignweek.pojo.programme.ExploreAllItemsResponseDataObject;
import com.velroro.dubaidesignweek.ui.bottom_tab.TabActivity;
import com.velroro.dubaidesignweek.ui.web_view.WebViewFragment;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messages on the served firebase-messaging, and the screen their notification opens. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationServiceTest {
    private UserDatabaseHelper db;
    private PushNotificationService service;

    @Before
    public void setUp() {
        // StandIn.start comes first so that ApiClient holds this test's application before
        // anything here uses it.
        StandIn.start();
        db = new UserDatabaseHelper(RuntimeEnvironment.getApplication());
        service = Robolectric.setupService(PushNotificationService.class);
    }

    @After
    public void tearDown() {
        db.clearUsers();
    }

    private static RemoteMessage push(String custom) {
        // Every push carries the same title, subtitle and message; only the custom JSON payload
        // varies.
        return new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("custom", custom)
                .addData("title", "Tonight").addData("subtitle", "Talks at seven")
                .addData("message", "Talks at seven in Building 4").build();
    }

    @Test
    public void pushesForSignedInUserOpenTheirItems() throws Exception {
        String url = "http://127.0.0.1/p/p1";
        NotificationManager notifications = service.getSystemService(NotificationManager.class);
        service.onMessageReceived(push("{\"type\":\"custom\",\"id\":\"0\",\"url\":\"" + url + "\"}"));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // Runs synchronously on the test thread, so the body is there when execute returns.
        LoginResponseDataObject login = ApiClient.instance.getApi()
                .loginUser(StandIn.EMAIL, StandIn.PASSWORD, "android", "d").execute().body();
        db.saveUser(login.getData().getUserInfo(), login.getData().getToken());
        // a served programme and news item; type, id, the screen the tap opens and the argument that names the item
        ExploreAllItemsResponseDataObject.Data served = ApiClient.instance.getApi().getExploreAllItems().execute().body().getData();
        // Ids are taken from what the server serves, so the detail screens can load real items.
        String programme = served.getTopPicks().get(0).getId();
        String news = served.getLatest().get(0).getId();
        Object[][] pushes = {{"custom", "0", WebViewFragment.class, "detail_page_link", url},
                {"programme", programme, ProgrammeDetailFragment.class, "programme_id", programme},
                {"news", news, LatestDetailFragment.class, "latest_id", news}};
        for (Object[] p : pushes) {
            service.onMessageReceived(push("{\"type\":\"" + p[0] + "\",\"id\":\"" + p[1] + "\",\"url\":\"" + url + "\"}"));
            // Custom pushes are posted under id 357 and others under their numeric item id, so an
            // id of 12 gives notification 12; a non-numeric id would throw here.
            Notification shown = shadowOf(notifications).getNotification(p[0].equals("custom") ? 357 : Integer.parseInt((String) p[1]));
            assertEquals("Tonight", shown.extras.getString(Notification.EXTRA_TITLE));
            // The notification's text is the subtitle, not the longer message.
            assertEquals("Talks at seven", shown.extras.getString(Notification.EXTRA_TEXT));

            // The pending intent's saved intent is what a tap would deliver; here it starts
            // TabActivity directly.
            Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
            TabActivity tabs = Robolectric.buildActivity(TabActivity.class, tap).setup().get();
            StandIn.settle();
            // settle handles the calls already answered; the extra looper second runs work posted
            // with a delay after them.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Fragment top = null;
            // The last visible fragment in the manager's list is taken as the one on top.
            for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) {
                    top = f;
                }
            }
            assertTrue(((Class<?>) p[2]).isInstance(top));
            assertEquals(p[4], top.getArguments().getString((String) p[3]));
        }
    }

    @Test
    public void newTokenIsTheRegistrationId() {
        service.onNewToken("token-2");
        // The new token becomes what getRegistrationId returns.
        assertEquals("token-2", AppUtilsKt.getRegistrationId(RuntimeEnvironment.getApplication()));
    }
}
