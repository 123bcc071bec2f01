// Stand-in for the Facebook SDK (com.facebook.login.widget), which is not served here: the
// "Log in with Facebook" button. A tap signs in one local test identity (TEST_USER_ID, TEST_USER_NAME,
// and testUserEmail when the "email" permission was asked for) and hands the LoginResult to the
// registered callback's onSuccess. Tests may set testUserEmail to "" to sign in a user who shares
// no email, or testError to have the sign-in fail with it (onError).
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

public class LoginButton extends Button {
    public static final String TEST_USER_ID = "10000000001";
    public static final String TEST_USER_NAME = "Test User";
    public static String testUserEmail = "fb.user@example.com";
    public static FacebookException testError;
    private List<String> permissions = Arrays.asList("public_profile");
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Each tap signs in afresh here, even while a token is current; the SDK's button offers to
        // log out instead.
        setOnClickListener(v -> {
            if (callback == null) {
                return;
            }
            if (testError != null) {
                callback.onError(testError);
                return;
            }
            String email = permissions.contains("email") ? testUserEmail : "";
            AccessToken token = new AccessToken(TEST_USER_ID, TEST_USER_NAME, email);
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        });
    }

    public void setReadPermissions(String... permissions) {
        this.permissions = Arrays.asList(permissions);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The CallbackManager is ignored here; the SDK's button sends the result through it from
        // onActivityResult, while this tap calls the callback directly.
        this.callback = callback;
    }
}
