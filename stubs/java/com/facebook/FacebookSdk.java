// Stand-in for the Facebook SDK (com.facebook), which is not served here: gives the application
// Context, which the real SDK keeps from its start-up; here it is asked of the running process.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    /**
     * Needs no SDK start-up here; the SDK's method throws before initialization.
     */
    public static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
