// Stand-in for MultipleImageSelect (com.darsh.multipleimageselect), which is not served here: the
// intent keys and request code of the image picker.
package com.darsh.multipleimageselect.helpers;

public final class Constants {
    public static final int REQUEST_CODE = 2000;
    public static final String INTENT_EXTRA_LIMIT = "limit";
    public static final String INTENT_EXTRA_IMAGES = "images";

    private Constants() {
    }
}
