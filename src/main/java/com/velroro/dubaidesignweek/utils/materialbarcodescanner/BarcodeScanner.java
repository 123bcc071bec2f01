/*
 * Runs a single camera barcode scan inside a full-screen dialog built from BarcodeScannerBuilder
 * settings. startScan first checks the camera permission. It then wires a BarcodeDetector to a
 * CameraSource that starts only once the dialog's surface exists. Detections arrive off the UI
 * thread, and the volatile found flag lets just the first one through. That first barcode is
 * posted to the UI thread, which dismisses the dialog and calls the listener. Every way out,
 * whether a result, a failure or a user dismissal, passes through the dialog's dismiss listener or
 * fail, and both end in release(), which frees the camera and the detector.
 */
package com.velroro.dubaidesignweek.utils.materialbarcodescanner;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.velroro.dubaidesignweek.R;

/**
 * Full-screen camera scan: shows the camera in a dialog and hands the first barcode found to the
 * listener, then closes. Where the camera can't run, the scan closes quietly.
 */
public class BarcodeScanner {

    /** Receives the first decoded barcode (its text is barcode.rawValue), on the UI thread. */
    public interface BarcodeScanListener {
        void onResult(Barcode barcode);
    }

    private static final String TAG = "BarcodeScanner";
    private final BarcodeScannerBuilder builder;
    private Dialog dialog;
    private CameraSource cameraSource;
    private BarcodeDetector detector;
    /**
     * Written on the detector's thread and read there and by the processor's release. Once set, it
     * stays set for this scanner, so a second startScan on the same instance ignores every
     * detection.
     */
    private volatile boolean found;

    BarcodeScanner(BarcodeScannerBuilder builder) {
        this.builder = builder;
    }

    /**
     * Opens the camera view. Without the camera permission it asks for it and returns; the scan
     * can then be started again.
     */
    public void startScan() {
        final Activity activity = builder.activity;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The answer goes to the activity's onRequestPermissionsResult with request code 0.
            // Nothing here resumes the scan, so the caller must call startScan again.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 0);
            return;
        }
        try {
            dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.setContentView(R.layout.barcode_scanner);
            final ImageView tracker = dialog.findViewById(R.id.barcode_scanner_tracker);
            tracker.setImageResource(builder.trackerResId);
            tracker.setVisibility(builder.centerTracker ? View.VISIBLE : View.GONE);
            ((TextView) dialog.findViewById(R.id.barcode_scanner_text)).setText(builder.text);

            detector = new BarcodeDetector.Builder(activity).build();
            detector.setProcessor(new Detector.Processor<Barcode>() {
                @Override
                public void release() {
                    // Marks the scan as finished, so detections still in flight once the detector
                    // is released deliver nothing.
                    found = true;
                }

                @Override
                public void receiveDetections(Detector.Detections<Barcode> detections) {
                    SparseArray<Barcode> items = detections.getDetectedItems();
                    // The flag is checked and set before the UI post. Frames that arrive while the
                    // runnable is still queued are therefore dropped, and the listener runs at
                    // most once.
                    if (found || items.size() == 0) return;
                    found = true;
                    final Barcode barcode = items.valueAt(0);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tracker.setImageResource(builder.detectedTrackerResId);
                            // Dismissing first fires the dismiss listener, which releases the
                            // camera and detector. The result is handed over only after that.
                            dialog.dismiss();
                            builder.listener.onResult(barcode);
                        }
                    });
                }
            });
            cameraSource = new CameraSource.Builder(activity, detector)
                    .setFacing(builder.facing)
                    .setAutoFocusEnabled(builder.autoFocus)
                    .setRequestedPreviewSize(1600, 1024)
                    .setRequestedFps(15f)
                    .build();

            SurfaceView surface = dialog.findViewById(R.id.barcode_scanner_surface);
            // The camera can only start once the surface has been created. A failure there, such
            // as an IOException or a SecurityException, closes the scan through fail.
            surface.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    try {
                        cameraSource.start(holder);
                    } catch (Exception e) {
                        fail(e);
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    // The null check matters because release() may already have cleared the source
                    // by the time the surface goes away.
                    if (cameraSource != null) cameraSource.stop();
                }
            });
            // This is the single place where a showing dialog gives up its resources, whether it
            // was closed by a result, by fail or by the user pressing back.
            dialog.setOnDismissListener(d -> release());
            dialog.show();
        } catch (RuntimeException | LinkageError e) {
            // Any runtime or class-linking error while the dialog or camera is being built ends
            // the scan quietly rather than crashing the activity.
            fail(e);
        }
    }

    /** The camera or the detector can't run here: close the scan without a result. */
    private void fail(Throwable e) {
        Log.w(TAG, "camera scan unavailable", e);
        // A showing dialog is dismissed, and its listener then calls release(). Otherwise release
        // is called directly, so the resources are freed in either case.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        else release();
    }

    private void release() {
        if (cameraSource != null) cameraSource.release();
        if (detector != null) detector.release();
        // The fields are nulled so that a second release or a late surfaceDestroyed skips the
        // freed objects.
        cameraSource = null;
        detector = null;
    }
}
