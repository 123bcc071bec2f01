/*
 * Loads one press release by ID through the API client's asynchronous call and reports the result
 * to the detail view attached when the reply arrives. It asks for progress before enqueuing the
 * call. On a successful HTTP reply it passes the body to showDetails, on an HTTP error it passes
 * the first error to hideProgressWithMessage, and on a failed call it passes a message to
 * showError. Each callback looks up the view again through viewOf, so it acts on whatever view is
 * attached at that moment and does nothing when none is attached.
 */
package app.pressrelease.detail;

import com.velroro.dubaidesignweek.api.ApiClient;
import com.velroro.dubaidesignweek.pojo.press.PressResponseDataObject;
import com.velroro.dubaidesignweek.ui.base.BasePresenter;
import com.velroro.dubaidesignweek.ui.base.BaseView;

import kotlin.jvm.internal.Intrinsics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The PressReleaseDetailPresenter class is used for loading the details of a press release.
 */
public final class PressReleaseDetailPresenter extends BasePresenter<PressReleaseDetailView> {

    /**
     * Returns the view attached to the given presenter.
     */
    public static final PressReleaseDetailView viewOf(PressReleaseDetailPresenter presenter) {
        // The callbacks below use this to read the presenter's current view.
        return presenter.getView();
    }

    public void loadPressRelease(String pressReleaseId) {

        // A null ID throws here, before any progress is shown or any request is sent.
        Intrinsics.checkNotNullParameter(pressReleaseId, "pressReleaseId");
        final BaseView view = getView();

        if (view != null) {
            view.showProgress();
        }

        // enqueue returns at once. On Android, Retrofit runs these callbacks on the main thread,
        // which lets them update views directly.
        ApiClient.instance.getApi().getPressDetail(pressReleaseId).enqueue(new Callback<PressResponseDataObject>() {
            @Override
            public void onFailure(Call<PressResponseDataObject> call, Throwable t) {
                final BaseView view = viewOf(PressReleaseDetailPresenter.this);
                if (view != null) {
                    // showError needs a non-null message; a throwable without one gives its own
                    // name instead.
                    String msg = t != null ? messageOf(t) : null;
                    Intrinsics.checkNotNull(msg);
                    view.showError(msg);
                }
            }

            @Override
            public void onResponse(Call<PressResponseDataObject> call, Response<PressResponseDataObject> response) {

                // A null response is ignored, so the view keeps whatever it was showing.
                if (response != null) {
                    // isSuccessful covers HTTP status codes 200 to 299; the body can still carry a
                    // false success flag, which showDetails handles.
                    if (response.isSuccessful()) {
                        final PressReleaseDetailView view = viewOf(PressReleaseDetailPresenter.this);
                        if (view != null) {
                            view.showDetails(response.body());
                        }
                    } else {
                        final BaseView view = viewOf(PressReleaseDetailPresenter.this);
                        if (view != null) {
                            // Only the first error of the error body is shown; the error reply
                            // always holds at least one.
                            String stringError = errorReply(response, PressResponseDataObject.class).getErrors().get(0);
                            Intrinsics.checkNotNull(stringError);
                            Intrinsics.checkNotNullExpressionValue(stringError, "response.body()!!.errors[0]!!");
                            view.hideProgressWithMessage(stringError);
                        }
                    }
                }
            }
        });
    }
}
