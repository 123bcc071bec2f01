/*
 * Sends login and forgot-password requests through the shared ApiClient and reports each outcome
 * to the attached LoginView. Both requests take the same path: the call is queued, and each
 * callback step looks the view up again, so a view detached in the meantime receives nothing. A
 * success hands the body to a success method. An error status turns the error body into an error
 * list through errorReply and shows it. A failed call shows one message. Both failure paths finish
 * with onRequestComplete.
 */
package com.velroro.dubaidesignweek.ui.login;

import com.velroro.dubaidesignweek.api.ApiClient;
import com.velroro.dubaidesignweek.pojo.login.LoginResponseDataObject;
import com.velroro.dubaidesignweek.ui.base.BasePresenter;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Presenter class to handle lifecycle operations and business logic
 */
public final class LoginPresenter extends BasePresenter<LoginView> {
    /**
     * Returns the attached view, or null after detachView; every callback below checks for null
     * before using it.
     */
    public static final LoginView viewOf(LoginPresenter loginPresenter) {
        return (LoginView) loginPresenter.getView();
    }

    /**
     * The four values go to the API unchanged; this method returns at once, and the result arrives
     * later through the callback.
     */
    public void loginUser(String stringEmail, String stringPassword, String stringDeviceType, String stringToken) {
        ApiClient.instance.getApi().loginUser(stringEmail, stringPassword, stringDeviceType, stringToken).enqueue(new Callback<LoginResponseDataObject>() {
            @Override
            public void onFailure(Call<LoginResponseDataObject> call, Throwable th) {
                LoginView viewOf = LoginPresenter.viewOf(LoginPresenter.this);
                if (viewOf != null) {
                    String message;
                    if (th != null) {
                        message = messageOf(th);
                    } else {
                        message = null;
                    }
                    // Throws NullPointerException if the throwable is null, before any popup or
                    // completion call.
                    Intrinsics.checkNotNull(message);
                    viewOf.showError(message);
                }
                // Runs after the error popup, so the view can reset its request state once the
                // message is showing.
                LoginView viewOf2 = LoginPresenter.viewOf(LoginPresenter.this);
                if (viewOf2 != null) {
                    viewOf2.onRequestComplete();
                }
            }

            @Override
            public void onResponse(Call<LoginResponseDataObject> call, Response<LoginResponseDataObject> response) {
                // A null response is ignored and no view method is called.
                if (response != null) {
                    if (response.isSuccessful()) {
                        LoginView viewOf2 = LoginPresenter.viewOf(LoginPresenter.this);
                        if (viewOf2 != null) {
                            // Only the success method runs on this path; onRequestComplete is not
                            // called here.
                            viewOf2.onLoginSuccess(response.body());
                        }
                    } else {
                        LoginView viewOf3 = LoginPresenter.viewOf(LoginPresenter.this);
                        if (viewOf3 != null) {
                            // An error status has no body(): its error list comes from errorReply.
                            LoginResponseDataObject body = errorReply(response, LoginResponseDataObject.class);
                            // For example, a 401 answer with reason Unauthorized whose error body
                            // lacks a non-empty errors array yields the single error "401
                            // Unauthorized".
                            ArrayList<String> errors = body.getErrors();
                            // Throws if the parsed reply's error list is null, and showErrors is
                            // then never reached.
                            Intrinsics.checkNotNull(errors);
                            viewOf3.showErrors(errors);
                            // Comes after showErrors, so the request state ends with the popup
                            // already up.
                            viewOf3.onRequestComplete();
                        }
                    }
                }
            }
        });
    }

    /**
     * Same flow as loginUser, except that success goes to onForgotPasswordSuccess.
     */
    public void forgotPassword(String stringEmail) {
        // Same wiring as loginUser, but against the forgot-password endpoint; the view lookup and
        // null check are repeated in each callback.
        ApiClient.instance.getApi().forgotPassword(stringEmail).enqueue(new Callback<LoginResponseDataObject>() {
            @Override
            public void onFailure(Call<LoginResponseDataObject> call, Throwable th) {
                LoginView viewOf = LoginPresenter.viewOf(LoginPresenter.this);
                if (viewOf != null) {
                    String message;
                    if (th != null) {
                        message = messageOf(th);
                    } else {
                        message = null;
                    }
                    // Throws NullPointerException if the throwable is null.
                    Intrinsics.checkNotNull(message);
                    viewOf.showError(message);
                }
                LoginView viewOf2 = LoginPresenter.viewOf(LoginPresenter.this);
                if (viewOf2 != null) {
                    viewOf2.onRequestComplete();
                }
            }

            @Override
            public void onResponse(Call<LoginResponseDataObject> call, Response<LoginResponseDataObject> response) {
                if (response != null) {
                    if (response.isSuccessful()) {
                        LoginView viewOf2 = LoginPresenter.viewOf(LoginPresenter.this);
                        if (viewOf2 != null) {
                            // The body goes to the forgot-password success method, and
                            // onRequestComplete is not called on this path.
                            viewOf2.onForgotPasswordSuccess(response.body());
                        }
                    } else {
                        LoginView viewOf3 = LoginPresenter.viewOf(LoginPresenter.this);
                        if (viewOf3 != null) {
                            // An error status has no body(): its error list comes from errorReply.
                            LoginResponseDataObject body = errorReply(response, LoginResponseDataObject.class);
                            ArrayList<String> errors = body.getErrors();
                            Intrinsics.checkNotNull(errors);
                            viewOf3.showErrors(errors);
                            viewOf3.onRequestComplete();
                        }
                    }
                }
            }
        });
    }
}
