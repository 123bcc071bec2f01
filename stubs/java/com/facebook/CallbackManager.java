// Stand-in for the Facebook SDK (com.facebook), which is not served here: the object an activity
// passes its results to. Sign-in here finishes inside LoginButton's tap, with no Facebook screen to
// return from, so no result is ever Facebook's to handle.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            // Always false here; the SDK's manager returns true for its own login results.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
