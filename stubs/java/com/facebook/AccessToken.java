// Stand-in for the Facebook SDK (com.facebook), which is not served here: the token of the signed-in
// Facebook user, who here is a local test identity (id, name, email; email empty when not shared).
package com.facebook;

public final class AccessToken {
    private static AccessToken current;
    final String userId;
    /**
     * Facebook's token carries no name or email; GraphRequest here reads them from it.
     */
    final String name;
    final String email;

    public AccessToken(String userId, String name, String email) {
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
}
