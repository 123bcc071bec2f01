// Stand-in for Android Image Cropper (com.theartofdev.edmodo.cropper), which is not served here:
// holds the crop option enums the builder takes. CropImageActivity crops with no on-screen window.
package com.theartofdev.edmodo.cropper;

/**
 * Holds no view, unlike the library's CropImageView, a FrameLayout subclass.
 */
public final class CropImageView {
    private CropImageView() {
    }

    /** When the crop window would draw its guide lines. */
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
