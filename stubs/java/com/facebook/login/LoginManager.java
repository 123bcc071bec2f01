// Stand-in for the Facebook SDK (com.facebook.login), which is not served here: signs the current
// Facebook user out.
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
