/*
 * Holds fixed app data behind singleton objects: arrays of Android permission names grouped by
 * feature, and a nested group of three supporter entries. Every getter returns the same shared
 * array or Supporter on each call, so all callers see one instance for the life of the process.
 */
package app.common;

import com.velroro.dubaidesignweek.R;

public final class AppConstants {
    /**
     * This is the only instance, because the constructor below is private.
     */
    public static final AppConstants INSTANCE = new AppConstants();
    /**
     * Both coarse and fine location are listed, so one permission request can ask for both
     * together.
     */
    private static final String[] locationPermissions = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
    private static final String[] cameraPermissions = {"android.permission.CAMERA"};
    private static final String[] storagePermissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] phonePermissions = {"android.permission.CALL_PHONE"};

    private AppConstants() {
    }

    /**
     * The array itself is returned, not a copy, so any element a caller overwrites changes for
     * every later caller.
     */
    public final String[] getLocationPermissions() {
        return locationPermissions;
    }

    public final String[] getCameraPermissions() {
        return cameraPermissions;
    }

    public final String[] getStoragePermissions() {
        return storagePermissions;
    }

    public final String[] getPhonePermissions() {
        return phonePermissions;
    }

    /**
     * All three supporters are built once in the static block when this class first loads. Each
     * one pairs a display name with a drawable or mipmap resource id and a page address.
     */
    public static final class Supporters {
        public static final Supporters INSTANCE = new Supporters();
        private static final Supporter firstSupporter;
        private static final Supporter secondSupporter;
        private static final Supporter thirdSupporter;

        static {
            firstSupporter = new Supporter("Harbor Arts Quarter", R.drawable.ic_d3_logo, "https://www.arts-week.example/app-ios/supporters/quarter.html");
            secondSupporter = new Supporter("Dubai Culture & Arts Authority (DCAA)", R.mipmap.ic_dubai_culture_logo, "https://www.arts-week.example/app-ios/supporters/dubaiculture.html");
            thirdSupporter = new Supporter("A.R.M. Holding", R.mipmap.ic_arm_holding, "https://www.arts-week.example/app-ios/supporters/arm.html");
        }

        private Supporters() {
        }

        public final Supporter getFirstSupporter() {
            return firstSupporter;
        }

        public final Supporter getSecondSupporter() {
            return secondSupporter;
        }

        public final Supporter getThirdSupporter() {
            return thirdSupporter;
        }
    }
}
