// Stand-in for the Facebook SDK (com.facebook), which is not served here: a failed sign-in.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
