/*
 * Fetches one latest item by id and hands the reply to the attached LatestDetailView. showProgress
 * is called before the request is queued. A successful body goes to showLatestDetail, and an error
 * reply's first error goes to hideProgressWithMessage. A transport failure goes to showError
 * instead, with the throwable's message. The view is looked up again in each callback and skipped
 * when absent.
 */
package app.latest.detail;

import com.velroro.dubaidesignweek.api.ApiClient;
import com.velroro.dubaidesignweek.pojo.latest.LatestResponseDataObject;
import com.velroro.dubaidesignweek.ui.base.BasePresenter;
import com.velroro.dubaidesignweek.ui.base.BaseView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class LatestDetailPresenter extends BasePresenter<LatestDetailView> {

    public void loadLatestDetail(String latestId) {
        LatestDetailView view = this.getView();
        if (view != null) {
            view.showProgress();
        }
        // latestId is sent as given; the adapter's click handler supplies it from the tapped
        // item's id.
        ApiClient.instance.getApi().getLatestDetail(latestId).enqueue(new Callback<LatestResponseDataObject>() {
            @Override
            public void onResponse(Call<LatestResponseDataObject> call, Response<LatestResponseDataObject> response) {
                // A null response is dropped, so the view gets neither detail data nor an error
                // call.
                if (response != null) {
                    if (response.isSuccessful()) {
                        // The view is looked up again because the reply can arrive after the
                        // earlier reference was taken.
                        LatestDetailView viewChild = getView();
                        if (viewChild != null) {
                            viewChild.showLatestDetail(response.body());
                        }
                    } else {
                        BaseView viewChild1 = getView();
                        LatestResponseDataObject body = errorReply(response, LatestResponseDataObject.class);
                        if (viewChild1 != null) {
                            // Only the first error of the error body is shown; the error reply
                            // always holds at least one.
                            viewChild1.hideProgressWithMessage(body.getErrors().get(0));
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<LatestResponseDataObject> call, Throwable t) {
                BaseView viewChild = getView();
                if (viewChild != null) {
                    // The message is null when there is no throwable or when the throwable has no
                    // message.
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
