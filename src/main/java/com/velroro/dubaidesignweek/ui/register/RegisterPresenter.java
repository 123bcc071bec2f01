/*
 * Sends the email registration to the API and hands the reply to the attached RegisterView. The
 * call is enqueued, so the reply arrives in the callback, and it is dropped if no view is attached
 * by then. HTTP errors and transport failures both become a failed reply through failedReply, so
 * the view handles every outcome in one method.
 */
package com.velroro.dubaidesignweek.ui.register;

import com.velroro.dubaidesignweek.api.ApiClient;
import com.velroro.dubaidesignweek.pojo.register.RegisterResponseDataObject;
import com.velroro.dubaidesignweek.ui.base.BasePresenter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Email registration. Every outcome reaches showRegisterResult, which also ends the screen's own
 * progress bar.
 */
public final class RegisterPresenter extends BasePresenter<RegisterView> {

    /**
     * The platform is always sent as "android"; the other arguments pass through unchanged.
     */
    public void register(String firstName, String lastName, String email, String password, String registrationId) {
        ApiClient.instance.getApi().getRegisterDetails(firstName, lastName, email, password, "android", registrationId).enqueue(new Callback<RegisterResponseDataObject>() {
            @Override
            public void onResponse(Call<RegisterResponseDataObject> call, Response<RegisterResponseDataObject> response) {
                RegisterView view = getView();
                if (view == null) return;
                if (response.isSuccessful() && response.body() != null) {
                    view.showRegisterResult(response.body());
                } else {
                    view.showRegisterResult(failedReply(response.message(), RegisterResponseDataObject.class));
                }
            }

            @Override
            public void onFailure(Call<RegisterResponseDataObject> call, Throwable th) {
                // String.valueOf turns a null exception message into the text "null" rather than
                // passing null on.
                if (getView() != null) getView().showRegisterResult(failedReply(String.valueOf(th.getMessage()), RegisterResponseDataObject.class));
            }
        });
    }
}
