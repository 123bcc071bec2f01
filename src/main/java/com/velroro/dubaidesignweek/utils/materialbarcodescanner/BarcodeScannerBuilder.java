/*
 * Holds scanner settings as package-private fields that BarcodeScanner reads directly. Every
 * setter returns the builder so the calls can be chained. build() hands over this very object, not
 * a copy, so changes made to the builder later are still seen by the next startScan.
 */
package com.velroro.dubaidesignweek.utils.materialbarcodescanner;

import android.app.Activity;

import com.google.android.gms.vision.CameraSource;

/**
 * Collects the scanner settings; build() makes the BarcodeScanner that uses them.
 */
public class BarcodeScannerBuilder {

    /**
     * Used both for the permission check and as the dialog's context, so it must be set before
     * startScan.
     */
    Activity activity;
    boolean centerTracker;
    boolean autoFocus;
    int trackerResId;
    int detectedTrackerResId;
    /**
     * The back camera is the default, so withBackCamera only matters to restore it, and no other
     * facing setter exists.
     */
    int facing = CameraSource.CAMERA_FACING_BACK;
    String text;
    BarcodeScanner.BarcodeScanListener listener;

    public BarcodeScannerBuilder withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /** Shows the tracker image fixed in the middle of the camera view. */
    public BarcodeScannerBuilder withCenterTracker(boolean centerTracker) {
        this.centerTracker = centerTracker;
        return this;
    }

    public BarcodeScannerBuilder withAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
        return this;
    }

    /** The tracker image while scanning, and the one shown once a code is found. */
    public BarcodeScannerBuilder withTrackerImages(int trackerResId, int detectedTrackerResId) {
        this.trackerResId = trackerResId;
        this.detectedTrackerResId = detectedTrackerResId;
        return this;
    }

    public BarcodeScannerBuilder withBackCamera() {
        this.facing = CameraSource.CAMERA_FACING_BACK;
        return this;
    }

    /** Text shown under the camera view while scanning. */
    public BarcodeScannerBuilder withText(String text) {
        this.text = text;
        return this;
    }

    public BarcodeScannerBuilder withResultListener(BarcodeScanner.BarcodeScanListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The scanner keeps a reference to this builder. Its settings are read when startScan runs,
     * not when build is called.
     */
    public BarcodeScanner build() {
        return new BarcodeScanner(this);
    }
}
