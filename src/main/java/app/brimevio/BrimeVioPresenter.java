/*
 * Loads one BrimeVioResponseDataObject from the API and sends the outcome to the attached
 * BrimeVioView. fetchBrimeVio shows progress, then enqueues the call. The callback then takes at
 * most one of three paths: showError for a transport failure, showErrors with the error body's
 * list for a non-success status, or showBrimeVio with the body 100 ms later. Each path reads the
 * view again from BasePresenter, so a view that is detached while the request is in flight is
 * skipped rather than called.
 */
package app.brimevio;

import android.os.Handler;

import com.velroro.dubaidesignweek.api.ApiClient;
import com.velroro.dubaidesignweek.pojo.getting_here.BrimeVioResponseDataObject;
import com.velroro.dubaidesignweek.ui.base.BasePresenter;
import com.velroro.dubaidesignweek.ui.base.BaseView;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class BrimeVioPresenter extends BasePresenter<BrimeVioView> {
   public void fetchBrimeVio() {
      BrimeVioView view = this.getView();
      if (view != null) {
         view.showProgress();
      }

      // enqueue returns at once and the request runs in the background; the outcome only reaches
      // the view through the callback below.
      ApiClient.instance.getApi().getBrimeVio().enqueue(new Callback<BrimeVioResponseDataObject>() {
         @Override
         public void onFailure(Call<BrimeVioResponseDataObject> call, Throwable t) {
            BaseView view = getView();
            if (view != null) {
               String msg;
               if (t != null) {
                  // A throwable without a message gives its own name.
                  msg = messageOf(t);
               } else {
                  msg = null;
               }

               // If t was null, msg is still null here and checkNotNull throws
               // NullPointerException, so showError is not reached.
               Intrinsics.checkNotNull(msg);
               view.showError(msg);
            }

         }

         @Override
         public void onResponse(Call<BrimeVioResponseDataObject> call, final Response<BrimeVioResponseDataObject> response) {
            if (response != null) {
               if (response.isSuccessful()) {
                  (new Handler()).postDelayed(new Runnable() {
                     @Override
                     public final void run() {
                        BrimeVioView brimeVioView = getView();
                        if (brimeVioView != null) {
                           brimeVioView.showBrimeVio(response.body());
                        }

                     }
                  }, 100L);
               } else {
                  BaseView view = getView();
                  if (view != null) {
                     BrimeVioResponseDataObject body = errorReply(response, BrimeVioResponseDataObject.class);
                     ArrayList<String> errors = body.getErrors();
                     Intrinsics.checkNotNull(errors);
                     view.showErrors(errors);
                  }
               }
            }

         }
      });
   }
}
