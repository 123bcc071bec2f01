/*
 * Drives the AR screen inside TabActivity, with permissions, location providers and sensors set
 * through Robolectric shadows and programme data served by StandIn. A test opens the fragment and
 * waits until the overlay is the container's last child. It then reads private state through
 * reflection, feeds the fragment a rotation-sensor event and draws the overlay onto a 1080x1920
 * bitmap, which computes the card bounds. Taps are sent at those bounds, and each test checks
 * which intent or fragment follows. Separate tests cover the far and near cases, the GPS-only path
 * under an Arabic locale, pausing and resuming, a failed request and refused permissions.
 */
package app.augmented;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.ar.ArOverlayView;
import app.ar.CameraPreview;
import app.ar.model.ArItem;
import app.directions.DirectionsFragment;
import app.directions.ProgrammeDetailFragment;

import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.StandIn;
import com.velroro.dubaidesignweek.ui.bottom_tab.TabActivity;
import com.velroro.dubaidesignweek.ui.login.LoginActivityTest;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.StandInServer;

/** The AR view pushed in the main screen, with the location handed in, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AugmentedFragmentTest {
    private ActivityController<TabActivity> controller;
    private TabActivity tabs;
    private AugmentedFragment ar;

    @Before
    public void setUp() {
        // The server is started before the activity exists so that requests made while the screen
        // is set up already get answers.
        StandIn.start();
        controller = Robolectric.buildActivity(TabActivity.class).setup();
        tabs = controller.get();
    }

    private LocationManager locations() {
        return (LocationManager) tabs.getSystemService(TabActivity.LOCATION_SERVICE);
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix is stamped with the current time on both the wall clock and the elapsed-realtime
        // clock, so its age reads as zero whichever clock the fragment checks.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private void open() {
        ar = new AugmentedFragment().newInstance();
        tabs.pushFragment(ar);
        // The screen counts as open only once an overlay has been added as the container's last
        // child.
        StandIn.await(() -> overlay() != null);
    }

    private ArOverlayView overlay() {
        if (ar.getView() == null) return null;
        ViewGroup container = ar.getView().findViewById(R.id.camera_container_layout);
        // The overlay is expected on top, as the last child. Any other last child, or an empty
        // container, gives null, and that null is what open waits on.
        View last = container.getChildCount() == 0 ? null : container.getChildAt(container.getChildCount() - 1);
        return last instanceof ArOverlayView ? (ArOverlayView) last : null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the runtime class itself, so the named field must be
            // declared there and not in a superclass. A missing field becomes an AssertionError,
            // which fails the test.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Draws the cards as the camera held upright towards the north sees them; returns the first card's bounds. */
    private float[][] drawFirstCard() {
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        ar.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(rotation)
                .setValues(new float[] {0.70710677f, 0, 0, 0.70710677f}).build());
        ArOverlayView overlay = overlay();
        overlay.layout(0, 0, 1080, 1920);
        // Drawing is what fills iconBounds and titleBounds, so these are read only after draw.
        // Element 0 of each is the first card.
        overlay.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        return new float[][] {((float[][]) field(overlay, "iconBounds"))[0], ((float[][]) field(overlay, "titleBounds"))[0]};
    }

    private void tap(float[] bounds) {
        // tap reads index 0 as x and index 2 as y and presses one pixel inside that corner. A
        // single ACTION_DOWN is enough for the overlay to act.
        overlay().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bounds[0] + 1, bounds[2] + 1, 0));
    }

    private <T extends Fragment> T newest(Class<T> type) {
        List<Fragment> all = tabs.getSupportFragmentManager().getFragments();
        // Only the most recently added fragment is checked, so a match means the tap pushed that
        // screen last.
        return type.isInstance(all.get(all.size() - 1)) ? type.cast(all.get(all.size() - 1)) : null;
    }

    @Test
    public void cardsOfNearbyProgrammesOpenDetailAndDirections() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        shadowOf(locations()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The user starts 0.0125 degrees south of the first venue, which is at 25.1855, 55.299.
        // That gap is roughly 1384 m north and 151 m east, about 1.39 km in all, and it is shown
        // in kilometres.
        shadowOf(locations()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(25.1730, 55.2975));
        open();
        ViewGroup container = ar.getView().findViewById(R.id.camera_container_layout);
        // The camera preview sits directly under the overlay.
        assertTrue(container.getChildAt(container.getChildCount() - 2) instanceof CameraPreview);

        List<ArItem> items = field(ar, "arItems");
        assertEquals(9, items.size()); // the tenth programme is far out of town
        ArItem first = items.get(0);
        assertEquals("Light Lines", first.getTitle());
        assertEquals("1.39 kms", first.getDistance());
        assertEquals("27 MINS", first.getWalkingTime());
        assertEquals("Installation", first.getTag());
        assertEquals("09 - 11 Nov, 2020", first.getDescription());
        assertEquals(25.1855, first.getLocation().getLatitude(), 1e-9);

        // far: the path icon opens the maps link
        tap(drawFirstCard()[0]);
        // While the card is far, the path icon starts an external maps search built from the
        // venue's "lat,lng".
        assertEquals("https://www.google.com/maps/search/?api=1&query=25.1855,55.299",
                shadowOf(tabs).getNextStartedActivity().getData().toString());

        // moving near asks again; the path icon opens the directions, the description the detail
        shadowOf(locations()).simulateLocation(at(25.1840, 55.2975));
        // The location change triggers a new request, so the test waits for the metre form rather
        // than reading at once.
        StandIn.await(() -> ((List<ArItem>) field(ar, "arItems")).get(0).getDistance().endsWith(" m"));
        ArItem near = ((List<ArItem>) field(ar, "arItems")).get(0);
        assertEquals("Light Lines", near.getTitle());
        assertEquals("225.0 m", near.getDistance());
        assertEquals("4 MINS", near.getWalkingTime());
        float[][] card = drawFirstCard();
        tap(card[0]);
        StandIn.await(() -> newest(DirectionsFragment.class) != null);
        Bundle directions = newest(DirectionsFragment.class).getArguments();
        // The directions screen gets the venue as "lat,lng" and the user's own latitude from the
        // latest fix.
        assertEquals("25.1855,55.299", directions.getString("location"));
        assertEquals(25.1840, directions.getDouble("latitude"), 1e-9);
        tap(card[1]);
        StandIn.await(() -> newest(ProgrammeDetailFragment.class) != null);
        Bundle detail = newest(ProgrammeDetailFragment.class).getArguments();
        assertEquals("4", detail.getString("programme_id"));
        assertEquals("Augmented", detail.getString("page"));
    }

    @Test
    public void gpsAloneGivesDistancesInAnyLocale() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        // With the network provider off, the fragment must get its fix from GPS alone.
        shadowOf(locations()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(25.1730, 55.2975));
        Locale locale = Locale.getDefault();
        try {
            // Opening the screen under ar-AE makes the distance text be formatted then. The
            // assert, made after the default is restored, then checks that the stored text kept
            // Latin digits and a dot, as in "1.39 kms".
            Locale.setDefault(Locale.forLanguageTag("ar-AE")); // Arabic digits
            open();
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("1.39 kms", ((List<ArItem>) field(ar, "arItems")).get(0).getDistance());
    }

    @Test
    public void pausingStopsSensorsAndLocationAndResumingStartsThemAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        shadowOf(locations()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(25.1730, 55.2975));
        SensorManager sensors = (SensorManager) tabs.getSystemService(Context.SENSOR_SERVICE);
        // A rotation-vector sensor has to exist before the fragment can register as its listener.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        open();
        assertTrue(shadowOf(sensors).hasListener(ar));
        controller.pause();
        assertFalse(shadowOf(sensors).hasListener(ar));
        // After pausing, no location request is left open on the network provider.
        assertTrue(shadowOf(locations()).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
        controller.resume();
        assertTrue(shadowOf(sensors).hasListener(ar));
        // moving near asks again
        shadowOf(locations()).simulateLocation(at(25.1840, 55.2975));
        StandIn.await(() -> ((List<ArItem>) field(ar, "arItems")).get(0).getDistance().endsWith(" m"));
    }

    @Test
    public void anErrorStatusShowsItsErrorAndEachAnswerOneOverlay() {
        // FAIL_NEXT makes the next request to that path answer with status 500. The error dialog's
        // text starts with a space, as the assert expects.
        StandInServer.FAIL_NEXT.put("programme/augmented", 500);
        ar = new AugmentedFragment().newInstance();
        tabs.pushFragment(ar);
        StandIn.await(() -> " Failed with status 500".equals(LoginActivityTest.dialogText(R.id.text)));
        // answers before the camera is granted each build the overlay anew
        ar.showProgrammeDetail(null);
        ar.showProgrammeDetail(null);
        ViewGroup container = ar.getView().findViewById(R.id.camera_container_layout);
        int overlays = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof ArOverlayView) overlays++;
        }
        // Two answers in a row still leave a single overlay, because each answer replaces the old
        // overlay instead of adding one.
        assertEquals(1, overlays);
    }

    /** Refuses the last request the way the system answers it. */
    private String[] refuseLastRequest() {
        ShadowActivity.PermissionsRequest request = shadowOf(tabs).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // These two extras are what Activity reads when a permission result arrives. Sending them
        // through dispatchRequestPermissionsResult makes the fragment's result callback run as it
        // would on a device.
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", denied);
        ReflectionHelpers.callInstanceMethod(Activity.class, tabs, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, answer));
        return request.requestedPermissions;
    }

    @Test
    public void refusedPermissionsLeadToTheAppSettings() {
        open();
        assertTrue(Arrays.asList(refuseLastRequest()).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // Location is asked for first. Only once it is refused is the camera asked for, on its
        // own.
        assertEquals(List.of(Manifest.permission.CAMERA), Arrays.asList(refuseLastRequest()));
        StandIn.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(tabs.getString(R.string.common_disablelabel1), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The permission requests were recorded as started activities. Clearing them leaves the
        // settings intent as the next one to read.
        shadowOf(tabs).clearNextStartedActivities(); // the permission requests
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's work is posted, so the main looper has to run before the started intent can
        // be seen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(tabs).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is opened for this app's own package, for a result.
        assertEquals("package:" + tabs.getPackageName(), settings.getData().toString());
    }
}
