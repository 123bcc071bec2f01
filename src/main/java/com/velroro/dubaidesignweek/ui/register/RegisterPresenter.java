package com.velroro.dubaidesignweek.ui.register;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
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

    public void register(String firstName, String lastName, String email, String password, String registrationId) {
        ApiClient.instance.getApi().getRegisterDetails(firstName, lastName, email, password, "android", registrationId).enqueue(new Callback<RegisterResponseDataObject>() {
            @Override
            public void onResponse(Call<RegisterResponseDataObject> call, Response<RegisterResponseDataObject> response) {
                RegisterView view = getView();
                if (view == null) return;
                if (response.isSuccessful() && response.body() != null) {
                    view.showRegisterResult(response.body());
                } else {
                    view.showRegisterResult(failed(response.message()));
                }
            }

            @Override
            public void onFailure(Call<RegisterResponseDataObject> call, Throwable th) {
                if (getView() != null) getView().showRegisterResult(failed(String.valueOf(th.getMessage())));
            }
        });
    }

    private static RegisterResponseDataObject failed(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", false);
        JsonArray errors = new JsonArray();
        errors.add(message);
        reply.add("errors", errors);
        return new Gson().fromJson(reply, RegisterResponseDataObject.class);
    }
}
