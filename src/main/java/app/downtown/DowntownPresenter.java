/*
 * Sends user profile updates and fetches the downtown access pass, passing each result to the
 * attached DowntownView. All three methods follow the same steps: showProgress, enqueue the call,
 * then report the callback's result. A transport failure goes to showError, a non-success status
 * to showErrors with the list from errorReply, and a success to the view method for that response
 * type. Both profile updates deliver their result to showUserProfile. Every callback reads the
 * view again, so nothing is shown if the view was detached, and a null response is ignored.
 */
package app.downtown;

import com.velroro.dubaidesignweek.api.ApiClient;
import com.velroro.dubaidesignweek.pojo.downtown.DowntownAccessResponseDataObject;
import com.velroro.dubaidesignweek.pojo.user.UserProfileResponseDataObject;
import com.velroro.dubaidesignweek.ui.base.BasePresenter;
import com.velroro.dubaidesignweek.ui.base.BaseView;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.RequestBody;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class DowntownPresenter extends BasePresenter<DowntownView> {
   /**
    * The null check on country throws before any progress is shown; the body is passed unchanged
    * to updateUserProfile.
    */
   public void updateUserCountry(RequestBody country) {

      Intrinsics.checkNotNullParameter(country, "country");
      DowntownView view = this.getView();
      if (view != null) {
         view.showProgress();
      }

      // This method returns as soon as the call is queued; the view hears back only through the
      // callbacks below.
      ApiClient.instance.getApi().updateUserProfile(country).enqueue(new Callback<UserProfileResponseDataObject>() {
         @Override
         public void onFailure(Call<UserProfileResponseDataObject> call, Throwable t) {
            BaseView view = getView();
            if (view != null) {
               String msg;
               if (t != null) {
                  // A throwable without a message gives its own name.
                  msg = messageOf(t);
               } else {
                  msg = null;
               }

               // A null throwable leaves msg null, and checkNotNull then throws
               // NullPointerException instead of calling showError.
               Intrinsics.checkNotNull(msg);
               view.showError(msg);
            }

         }

         @Override
         public void onResponse(Call<UserProfileResponseDataObject> call, Response<UserProfileResponseDataObject> response) {
            if (response != null) {
               if (response.isSuccessful()) {
                  DowntownView downtownView = getView();
                  if (downtownView != null) {
                     downtownView.showUserProfile(response.body());
                  }
               } else {
                  // On a non-success status, the error list of the error body (or the status line)
                  // is passed to showErrors.
                  BaseView view = getView();
                  if (view != null) {
                     UserProfileResponseDataObject body = errorReply(response, UserProfileResponseDataObject.class);
                     ArrayList<String> errors = body.getErrors();
                     // Throws if the error body carries no error list, so showErrors only ever
                     // receives a non-null list.
                     Intrinsics.checkNotNull(errors);
                     view.showErrors(errors);
                  }
               }
            }

         }
      });
   }

   /**
    * Same steps as updateUserCountry, but the body goes to updateUserProfileEmail; the result
    * still arrives through showUserProfile.
    */
   public void updateUserEmail(RequestBody email) {

      Intrinsics.checkNotNullParameter(email, "email");
      DowntownView view = this.getView();
      if (view != null) {
         view.showProgress();
      }

      ApiClient.instance.getApi().updateUserProfileEmail(email).enqueue(new Callback<UserProfileResponseDataObject>() {
         @Override
         public void onFailure(Call<UserProfileResponseDataObject> call, Throwable t) {
            BaseView view = getView();
            if (view != null) {
               String msg;
               if (t != null) {
                  msg = messageOf(t);
               } else {
                  msg = null;
               }

               // As with the country update, a null throwable throws here rather than reaching the
               // view.
               Intrinsics.checkNotNull(msg);
               view.showError(msg);
            }

         }

         @Override
         public void onResponse(Call<UserProfileResponseDataObject> call, Response<UserProfileResponseDataObject> response) {
            if (response != null) {
               if (response.isSuccessful()) {
                  DowntownView downtownView = getView();
                  if (downtownView != null) {
                     downtownView.showUserProfile(response.body());
                  }
               } else {
                  BaseView view = getView();
                  if (view != null) {
                     // errorReply reads the failed response into the same response type, so its
                     // error list can be shown.
                     UserProfileResponseDataObject body = errorReply(response, UserProfileResponseDataObject.class);
                     ArrayList<String> errors = body.getErrors();
                     Intrinsics.checkNotNull(errors);
                     view.showErrors(errors);
                  }
               }
            }

         }
      });
   }



   /**
    * Sends no body; on success the pass object goes to showDowntownAccessPass.
    */
   public void fetchDowntownAccessPass() {
      DowntownView view = this.getView();
      if (view != null) {
         view.showProgress();
      }

      ApiClient.instance.getApi().getDowntownAccessPass().enqueue(new Callback<DowntownAccessResponseDataObject>() {
         @Override
         public void onFailure(Call<DowntownAccessResponseDataObject> call, Throwable t) {
            BaseView view = getView();
            if (view != null) {
               String msg;
               if (t != null) {
                  msg = messageOf(t);
               } else {
                  msg = null;
               }

               Intrinsics.checkNotNull(msg);
               view.showError(msg);
            }

         }

         @Override
         public void onResponse(Call<DowntownAccessResponseDataObject> call, Response<DowntownAccessResponseDataObject> response) {
            if (response != null) {
               if (response.isSuccessful()) {
                  DowntownView downtownView = getView();
                  if (downtownView != null) {
                     downtownView.showDowntownAccessPass(response.body());
                  }
               } else {
                  // Non-success responses report the error body's list.
                  BaseView view = getView();
                  if (view != null) {
                     DowntownAccessResponseDataObject body = errorReply(response, DowntownAccessResponseDataObject.class);
                     ArrayList<String> errors = body.getErrors();
                     // A missing error list stops here, before showErrors is called.
                     Intrinsics.checkNotNull(errors);
                     view.showErrors(errors);
                  }
               }
            }

         }
      });
   }
}
