/*
 * Loads one page of latest items and reports the result to the attached LatestListView.
 * showLoading is called before the request is queued. A successful reply's body goes to
 * showLatest, an error reply's errors go to showErrors, and a transport failure's message goes to
 * showError. Each step runs only when a view is present at that moment.
 */
package app.latest;

import com.velroro.dubaidesignweek.api.ApiClient;
import com.velroro.dubaidesignweek.pojo.latest.LatestResponseDataObject;
import com.velroro.dubaidesignweek.ui.base.BasePresenter;
import com.velroro.dubaidesignweek.ui.base.BaseView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class LatestPresenter extends BasePresenter<LatestListView> {

    public void loadLatestListing(int page) {
        LatestListView view = this.getView();
        if (view != null) {
            view.showLoading();
        }
        // The page number is passed through unchanged to the API call, and the reply arrives later
        // in one of the two callbacks below.
        ApiClient.instance.getApi().getLatest(page).enqueue(new Callback<LatestResponseDataObject>() {
            @Override
            public void onResponse(Call<LatestResponseDataObject> call, Response<LatestResponseDataObject> response) {
                // A null response is dropped silently, so the view gets no call at all.
                if (response != null) {
                    if (response.isSuccessful()) {
                        // The view is fetched again here, not reused from before the request, so
                        // the reply goes to whatever view is current when it arrives.
                        LatestListView viewChild = getView();
                        if (viewChild != null) {
                            viewChild.showLatest(response.body());
                        }
                    } else {
                        BaseView viewChild1 = getView();
                        // The error body's errors, or the status line when it holds none.
                        LatestResponseDataObject body = errorReply(response, LatestResponseDataObject.class);
                        if (viewChild1 != null) {
                            viewChild1.showErrors(body.getErrors());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<LatestResponseDataObject> call, Throwable t) {
                BaseView viewChild = getView();
                if (viewChild != null) {
                    // The message is the throwable's own message, or null when there is no
                    // throwable, and showError receives it either way.
                    String message = null;
                    if (t != null) {
                        message = t.getMessage();
                    } else {
                        message = null;
                    }
                    viewChild.showError(message);
                }
            }
        });
    }
}
