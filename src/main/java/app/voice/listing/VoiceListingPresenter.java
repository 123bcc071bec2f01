/*
 * Fetches one page of voices and reports loading, the result or errors to the attached
 * VoiceListingView. loadVoices shows loading right away, then enqueues an asynchronous request
 * whose callbacks run later. Each callback looks up the view again because it may have detached
 * while the request was pending.
 */
package app.voice.listing;

import com.velroro.dubaidesignweek.api.ApiClient;
import com.velroro.dubaidesignweek.pojo.voice.VoiceResponseDataObject;
import com.velroro.dubaidesignweek.ui.base.BasePresenter;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class VoiceListingPresenter extends BasePresenter<VoiceListingView> {

    public void loadVoices(int page) {

        // A missing view only skips the loading indicator; the request is still sent.
        VoiceListingView view = getView();

        if (view != null)
            view.showLoading();

        ApiClient.instance.getApi().getVoices(page).enqueue(new Callback<VoiceResponseDataObject>() {
            @Override
            public void onResponse(Call<VoiceResponseDataObject> call, Response<VoiceResponseDataObject> response) {

                // A null response reaches the view with nothing.
                if (response != null) {
                    if (response.isSuccessful()) {

                        VoiceListingView view = getView();
                        if (view != null)
                            view.showVoices(response.body());
                    } else {
                        VoiceListingView view = getView();
                        if (view != null)
                            view.showErrors(Objects.requireNonNull(errorReply(response, VoiceResponseDataObject.class).getErrors()));
                    }
                }
            }

            @Override
            public void onFailure(Call<VoiceResponseDataObject> call, Throwable t) {
                VoiceListingView view = getView();
                // Network or conversion failures become a single message rather than an error
                // list.
                if (view != null)
                    view.showError(messageOf(t));

            }
        });
    }
}
