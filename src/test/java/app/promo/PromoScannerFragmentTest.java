/*
 * Robolectric test of PromoScannerFragment validating a visitor's pass code by simulated scans. It
 * first registers a visitor through the API to obtain a real pass code, then signs in as the
 * StandIn account and opens the scanner. Scans are fed straight to the listener the fragment gives
 * the scanner dialog, and each answer text is checked. tearDown signs out so no session carries
 * over.
 */
package app.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import app.more.MoreTabs;

import com.google.android.gms.vision.barcode.Barcode;
import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.StandIn;
import com.velroro.dubaidesignweek.api.ApiClient;
import com.velroro.dubaidesignweek.pojo.login.LoginResponseDataObject;
import com.velroro.dubaidesignweek.utils.materialbarcodescanner.BarcodeScanner;

import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PromoScannerFragmentTest {

    @After
    public void tearDown() {
        MoreTabs.signOut();
    }

    /** The camera is a device: the scan's result listener (built by the fragment) gets the decoded text. */
    private static void scan(Dialog scanner, String text) throws Exception {
        SurfaceView camera = scanner.findViewById(R.id.barcode_scanner_surface);
        Object callback = shadowOf(camera).getFakeSurfaceHolder().getCallbacks().iterator().next();
        Object builder = ReflectionHelpers.getField(ReflectionHelpers.getField(callback, "this$0"), "builder");
        Barcode barcode = new Barcode();
        barcode.rawValue = text;
        ((BarcodeScanner.BarcodeScanListener) ReflectionHelpers.getField(builder, "listener")).onResult(barcode);
        MoreTabs.idle(2);
    }

    @Test
    public void vendorScansAPassCodeOnce() throws Exception {
        // The camera permission is granted first so the fragment opens the scanner dialog as soon
        // as it is shown.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // a visitor's pass code, issued with the pass
        LoginResponseDataObject.Data visitor = MoreTabs.signInNew(UUID.randomUUID() + "@example.com");
        // The profile is updated before the pass is requested; this test does not show whether the
        // pass needs it.
        ApiClient.instance.getApi().updateUserProfile(RequestBody.create(MediaType.parse("text/plain"), "Oman")).execute();
        String code = ApiClient.instance.getApi().getDowntownAccessPass().execute().body().getData().getBarCodeText();
        MoreTabs.signOut();

        MoreTabs.signIn(StandIn.EMAIL, StandIn.PASSWORD);
        View view = MoreTabs.open(MoreTabs.openMore(), new PromoScannerFragment()).getView();
        Dialog scanner = ShadowDialog.getLatestDialog();
        assertTrue(scanner.isShowing());
        assertEquals("Scanning...", ((TextView) scanner.findViewById(R.id.barcode_scanner_text)).getText().toString());
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.barcode_scanner_tracker).getVisibility());
        TextView answer = view.findViewById(R.id.promo_scanner_no_data_textView);
        // The same code is scanned twice: it is valid the first time and already validated the
        // second. An unknown code is invalid.
        String[][] scans = {{code, "Valid code of New Visitor"}, {code, "This code was already validated"}, {"PASS-0", "Invalid code"}};
        for (String[] s : scans) {
            scan(scanner, s[0]);
            assertEquals(s[1], answer.getText().toString());
        }

        // the button opens the scanner again; a visitor (no vendor) is told so
        view.findViewById(R.id.promo_scanner_scan_qr_button).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // The scan button builds a new dialog rather than showing the old one again.
        assertTrue(again != scanner && again.isShowing());
        MoreTabs.signOut();
        // The visitor's saved login replaces the vendor's while the scanner stays open, so the
        // next scan is checked for the visitor.
        MoreTabs.save(visitor);
        scan(again, code);
        assertEquals("Only vendors can validate codes", answer.getText().toString());
    }
}
