/*
 * Runs two independent requests for the welcome screen and routes each reply to the attached
 * WelcomeView. The version check reports HTTP and network failures through showError. The social
 * sign-in wraps failures with failedReply, so onLoginResult sees every outcome. Each callback
 * fetches the view again when its reply arrives and drops the reply if no view is attached.
 */
package com.velroro.dubaidesignweek.ui.welcome;

import com.velroro.dubaidesignweek.api.ApiClient;
import com.velroro.dubaidesignweek.pojo.login.LoginResponseDataObject;
import com.velroro.dubaidesignweek.pojo.version_update.AppUpdateDataObject;
import com.velroro.dubaidesignweek.ui.base.BasePresenter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Update check and Facebook sign-in for the welcome screen. Results reach the view only while one
 * is attached.
 */
public final class WelcomePresenter extends BasePresenter<WelcomeView> {

    /**
     * Asks the server whether a newer Android version exists.
     */
    public void checkUpdate(String version) {
        // The platform goes as "Android" here but as "android" in the sign-in call; the server
        // receives exactly these strings.
        ApiClient.instance.getApi().checkForNewVersionUpdate(version, "Android").enqueue(new Callback<AppUpdateDataObject>() {
            @Override
            public void onResponse(Call<AppUpdateDataObject> call, Response<AppUpdateDataObject> response) {
                WelcomeView view = getView();
                if (view == null) return;
                if (response.isSuccessful() && response.body() != null) {
                    view.onAppUpdateResult(response.body());
                } else {
                    // Also reached by a successful HTTP status with an empty body;
                    // response.message() is the status text, e.g. "Not Found" for a 404.
                    view.showError(response.message());
                }
            }

            @Override
            public void onFailure(Call<AppUpdateDataObject> call, Throwable th) {
                if (getView() != null) getView().showError(String.valueOf(th.getMessage()));
            }
        });
    }

    /**
     * Registers or signs in the Facebook user. A failed request is handed to onLoginResult as a
     * reply with success=false, so the view closes its loading dialog and shows the message.
     */
    public void loginWithFacebook(String sType, String sUserId, String deviceToken, String firstName,
                                  String lastName, String email, String avatar) {
        // Arguments go in the order the API method takes them, with "android" inserted as the
        // platform after sUserId.
        ApiClient.instance.getApi().getSocialRegisterDetails(sType, sUserId, "android", deviceToken, firstName, lastName, email, avatar).enqueue(new Callback<LoginResponseDataObject>() {
            @Override
            public void onResponse(Call<LoginResponseDataObject> call, Response<LoginResponseDataObject> response) {
                WelcomeView view = getView();
                if (view == null) return;
                if (response.isSuccessful() && response.body() != null) {
                    view.onLoginResult(response.body());
                } else {
                    view.onLoginResult(failedReply(response.message(), LoginResponseDataObject.class));
                }
            }

            @Override
            public void onFailure(Call<LoginResponseDataObject> call, Throwable th) {
                // As in checkUpdate, String.valueOf makes a null exception message the text
                // "null".
                if (getView() != null) getView().onLoginResult(failedReply(String.valueOf(th.getMessage()), LoginResponseDataObject.class));
            }
        });
    }
}
