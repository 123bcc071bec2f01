/*
 * Fetches the details for the More screen and passes them to the attached MoreView.
 * fetchMoreScreenDetails enqueues the call without showing progress first. The callback reports a
 * transport failure through showError, a non-success status through showErrors with the error
 * body's list, and a success through showMoreScreen. The callbacks reach the view through the
 * static viewOf and skip it when it is null.
 */
package app.more;

import com.velroro.dubaidesignweek.api.ApiClient;
import com.velroro.dubaidesignweek.pojo.more.MoreResponseDataObject;
import com.velroro.dubaidesignweek.ui.base.BasePresenter;
import com.velroro.dubaidesignweek.ui.base.BaseView;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class MorePresenter extends BasePresenter<MoreView> {
   /**
    * Static accessor that lets the anonymous callback read the view through an explicit presenter
    * reference.
    */
   public static final MoreView viewOf(MorePresenter presenter) {
      return presenter.getView();
   }

   public void fetchMoreScreenDetails() {
      ApiClient.instance.getApi().getMoreScreenDetails().enqueue(new Callback<MoreResponseDataObject>() {
         @Override
         public void onFailure(Call<MoreResponseDataObject> call, Throwable t) {
            BaseView view = MorePresenter.viewOf(MorePresenter.this);
            if (view != null) {
               String msg;
               if (t != null) {
                  msg = messageOf(t);
               } else {
                  msg = null;
               }

               // With a null throwable, msg stays null and this check throws before showError is
               // called.
               Intrinsics.checkNotNull(msg);
               view.showError(msg);
            }

         }

         @Override
         public void onResponse(Call<MoreResponseDataObject> call, Response<MoreResponseDataObject> response) {
            if (response != null) {
               if (response.isSuccessful()) {
                  MoreView moreView = MorePresenter.viewOf(MorePresenter.this);
                  if (moreView != null) {
                     moreView.showMoreScreen(response.body());
                  }
               } else {
                  // Non-success responses report the error list of their error body rather than a
                  // single message.
                  BaseView view = MorePresenter.viewOf(MorePresenter.this);
                  if (view != null) {
                     MoreResponseDataObject body = errorReply(response, MoreResponseDataObject.class);
                     // Throws if errorReply returned null, before getErrors is called; the string
                     // is only the text of the exception message.
                     Intrinsics.checkNotNullExpressionValue(body, "response.body()!!");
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
