package app.supporters;

import com.velroro.dubaidesignweek.pojo.supporters.SupportersPageResponseDataObject;

import com.velroro.dubaidesignweek.api.ApiClient;
import com.velroro.dubaidesignweek.ui.base.BasePresenter;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Class : SupportersPresenter
 * <p>
 * This class will load Supporters list from API
 */
public final class SupportersPresenter extends BasePresenter<SupportersView> {


    /**
     * No progress is shown before this request. The page number is passed to the API unchanged.
     */
    public void loadSupporters(int page) {

        //Call Retrofit to fetch Supporters Response Model and pass the  items to View
        ApiClient.instance.getApi().getSupporters(page).enqueue(new Callback<SupportersPageResponseDataObject>() {
            @Override
            public void onResponse(Call<SupportersPageResponseDataObject> call, Response<SupportersPageResponseDataObject> response) {
                if (response != null) {
                    if (response.isSuccessful()) {
                        // The view is read again because it may have detached while the request
                        // was in flight.
                        SupportersView supportersView = getView();
                        if (supportersView != null) {
                            supportersView.showSupporters(response.body());
                        }

                    } else {
                        SupportersView supportersView = getView();
                        if (supportersView != null) {
                            // The whole error list of the error body is passed to the view, not
                            // just its first entry.
                            supportersView.showErrors(Objects.requireNonNull(errorReply(response, SupportersPageResponseDataObject.class).getErrors()));
                        }
                    }
                }
            }

            //FailureResponse
            @Override
            public void onFailure(Call<SupportersPageResponseDataObject> call, Throwable t) {
                SupportersView supportersView = getView();

                if (supportersView != null) {
                    // requireNonNull rejects a missing throwable, so showError never receives
                    // null.
                    String message = t != null ? messageOf(t) : null;
                    supportersView.showError(Objects.requireNonNull(message));
                }
            }
        });
    }


}
