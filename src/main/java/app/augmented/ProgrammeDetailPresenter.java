/*
 * Requests augmented programme data for a latitude and longitude through the shared API client and
 * routes the asynchronous result to whichever view is attached when it arrives. A successful
 * response hands its body to showProgrammeDetail, an unsuccessful one hands an error list to
 * showErrors, and a transport failure hands a message to showError; with no attached view the
 * result is dropped.
 */
package app.augmented;

import com.velroro.dubaidesignweek.api.ApiClient;
import com.velroro.dubaidesignweek.pojo.programme.ProgrammeDetailResponseDataObject;
import com.velroro.dubaidesignweek.ui.base.BasePresenter;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ProgrammeDetailPresenter extends BasePresenter<ProgrammeDetailView> {
    public void fetchAugmentedProgrammes(double lat, double lon) {
        // enqueue returns at once and Retrofit runs the callbacks later, so the view is looked up
        // inside each callback rather than captured here.
        ApiClient.instance.getApi().getAugmented(lat, lon).enqueue(new Callback<ProgrammeDetailResponseDataObject>() {
            @Override
            public void onResponse(Call<ProgrammeDetailResponseDataObject> call, Response<ProgrammeDetailResponseDataObject> response) {
                // A null response falls through and no view method is called.
                if (response != null) {
                    if (response.isSuccessful()) {
                        ProgrammeDetailView programmeDetailView = ProgrammeDetailPresenter.this.getView();
                        if (programmeDetailView != null) {
                            programmeDetailView.showProgrammeDetail(response.body());
                            return;
                        }
                        return;
                    }
                    ProgrammeDetailView errorView = ProgrammeDetailPresenter.this.getView();
                    if (errorView != null) {
                        // An unsuccessful response has no body: its errors come from the error
                        // body, or from the status line.
                        ProgrammeDetailResponseDataObject body = errorReply(response, ProgrammeDetailResponseDataObject.class);
                        ArrayList<String> errors = body.getErrors();
                        // A reply whose error list is null throws here instead of reaching
                        // showErrors.
                        Intrinsics.checkNotNull(errors);
                        errorView.showErrors(errors);
                    }
                }
            }

            // Retrofit calls this when no HTTP response was obtained or the exchange could not be
            // completed, so there is no status or body to read.
            @Override
            public void onFailure(Call<ProgrammeDetailResponseDataObject> call, Throwable t) {
                ProgrammeDetailView programmeDetailView = ProgrammeDetailPresenter.this.getView();
                if (programmeDetailView != null) {
                    // A failure without a message is reported by its name.
                    String message = messageOf(t);
                    programmeDetailView.showError(message);
                }
            }
        });
    }
}
