/*
 * Validates a scanned QR text through the shared API and reports the outcome to the attached view
 * as a single message. validateQRcode shows progress and enqueues the request; each callback reads
 * getView() again and does nothing if the view has gone.
 */
package app.promo;

import com.velroro.dubaidesignweek.api.ApiClient;
import com.velroro.dubaidesignweek.pojo.promo_scanner.PromoScannerModel;
import com.velroro.dubaidesignweek.ui.base.BasePresenter;
import com.velroro.dubaidesignweek.ui.base.BaseView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends a scanned QR text to the server and shows its answer: the message of a valid code, or the
 * first error (invalid code, not a vendor, ...).
 */
public final class PromoScannerPresenter extends BasePresenter<BaseView> {

    public void validateQRcode(String qrOutput) {
        BaseView view = getView();
        if (view != null) {
            view.showProgress();
        }
        ApiClient.instance.getApi().validateQRcode(qrOutput).enqueue(new Callback<PromoScannerModel>() {
            @Override
            public void onResponse(Call<PromoScannerModel> call, Response<PromoScannerModel> response) {
                BaseView view = getView();
                PromoScannerModel body = response.body();
                if (view == null) {
                    return;
                }
                // Retrofit gives no body for an error status, so the HTTP status message is shown
                // instead.
                if (body == null) {
                    view.hideProgressWithMessage(response.message());
                } else if (Boolean.TRUE.equals(body.getSuccess())) {
                    view.hideProgressWithMessage(body.getData().getMsg());
                } else {
                    view.hideProgressWithMessage(body.getErrors().get(0));
                }
            }

            @Override
            public void onFailure(Call<PromoScannerModel> call, Throwable t) {
                BaseView view = getView();
                if (view != null) {
                    // String.valueOf turns a null message into the text "null".
                    view.hideProgressWithMessage(String.valueOf(t.getMessage()));
                }
            }
        });
    }
}
