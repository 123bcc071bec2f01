/*
 * Fetches one promotion's detail asynchronously through the shared API client and reports the
 * outcome to the attached view. Progress is shown before the request is queued. The callback then
 * reads the view again, because it may have detached in the meantime. It passes the view a
 * successful body, the first error from the parsed error body, or the failure message.
 */
package app.promotion.detail;

import com.velroro.dubaidesignweek.pojo.promotion.PromotionDetailResponseDataObject;

import com.velroro.dubaidesignweek.api.ApiClient;
import com.velroro.dubaidesignweek.ui.base.BasePresenter;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Class : PromotionDetailPresenter
 * <p>
 * This class will load promotion detail from API
 */
public final class PromotionDetailPresenter extends BasePresenter<PromotionDetailView> {

    /**
     * The promotion id goes to the API as given; the call returns at once and every result arrives
     * later in one of the callback methods.
     */
    public void loadPromotionDetail(final String promotionId) {
        PromotionDetailView promotionDetailView = getView();

        if (promotionDetailView != null) {
            promotionDetailView.showProgress();
        }
        //Call Retrofit to fetch the promotion detail Response Model
        ApiClient.instance.getApi().getPromotionDetail(promotionId).enqueue(new Callback<PromotionDetailResponseDataObject>() {
            @Override
            public void onResponse(Call<PromotionDetailResponseDataObject> call, Response<PromotionDetailResponseDataObject> response) {
                // When the response is null, nothing reaches the view.
                if (response != null) {
                    if (response.isSuccessful()) {
                        PromotionDetailView promotionDetailView = getView();
                        if (promotionDetailView != null) {
                            promotionDetailView.showPromotionDetail(response.body());
                        }

                    } else {
                        // Only the first entry of the parsed error list is shown; requireNonNull
                        // throws if that entry is null, and an empty list makes get(0) throw
                        // instead.
                        PromotionDetailView promotionDetailView = getView();
                        if (promotionDetailView != null) {
                            promotionDetailView.hideProgressWithMessage(Objects.requireNonNull(errorReply(response, PromotionDetailResponseDataObject.class).getErrors().get(0)));
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<PromotionDetailResponseDataObject> call, Throwable t) {
                PromotionDetailView promotionDetailView = getView();
                if (promotionDetailView != null) {
                    // requireNonNull rejects a missing throwable; one without a message gives its
                    // own name, so showError never receives null.
                    String message = t != null ? messageOf(t) : null;
                    promotionDetailView.showError(Objects.requireNonNull(message));
                }
            }
        });
    }
}
