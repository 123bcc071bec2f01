/*
 * Fetches one voice's details by id and reports progress, the result or an error to the attached
 * VoiceDetailView. loadVoiceDetail shows progress, then enqueues an asynchronous request. Its
 * callbacks look up the view again because it may have detached before the reply arrived.
 */
package app.voice.listing.detail;

import com.velroro.dubaidesignweek.api.ApiClient;
import com.velroro.dubaidesignweek.pojo.voice.VoiceDetailsResponseDataObject;
import com.velroro.dubaidesignweek.ui.base.BasePresenter;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class VoiceDetailPresenter extends BasePresenter<VoiceDetailView> {

    public void loadVoiceDetail(String id) {

        VoiceDetailView view = getView();

        if (view != null) {
            // Progress is shown before the request is queued, so the reply callbacks are what end
            // it.
            view.showProgress();
        }

        ApiClient.instance.getApi().getVoiceDetail(id).enqueue(new Callback<VoiceDetailsResponseDataObject>() {
            @Override
            public void onResponse(Call<VoiceDetailsResponseDataObject> call, Response<VoiceDetailsResponseDataObject> response) {

                // Nothing reaches the view for a null response.
                if (response != null) {
                    if (response.isSuccessful()) {

                        VoiceDetailView view = getView();
                        if (view != null)
                            view.showVoiceDetail(response.body());

                    } else {
                        VoiceDetailView view = getView();
                        // Only the first error in the error body's list is passed on with the
                        // progress dismissal.
                        if (view != null)
                            view.hideProgressWithMessage(Objects.requireNonNull(errorReply(response, VoiceDetailsResponseDataObject.class).getErrors().get(0)));
                    }
                }
            }

            @Override
            public void onFailure(Call<VoiceDetailsResponseDataObject> call, Throwable t) {
                VoiceDetailView view = getView();
                if (view != null)
                    view.showError(messageOf(t));

            }
        });
    }
}
