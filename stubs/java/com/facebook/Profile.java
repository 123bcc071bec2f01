// Stand-in for the Facebook SDK (com.facebook), which is not served here: the signed-in user's
// profile, present while there is a current AccessToken.
package com.facebook;

public final class Profile {
    private Profile() {
    }

    public static Profile getCurrentProfile() {
        return AccessToken.getCurrentAccessToken() == null ? null : new Profile();
    }
}
