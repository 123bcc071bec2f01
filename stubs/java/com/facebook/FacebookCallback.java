// Stand-in for the Facebook SDK (com.facebook), which is not served here: receives the outcome of
// a Facebook sign-in.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
