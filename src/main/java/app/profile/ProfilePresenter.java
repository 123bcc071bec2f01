/*
 * Runs the profile screen's network calls: loading and updating the user profile, and logging out
 * of one session or all of them. Each call goes through the shared ApiClient API with an
 * asynchronous Retrofit callback. Every callback fetches the attached view again with getView()
 * and skips the UI update when it is null, because the view can detach before the request
 * finishes. A successful status hands the parsed body to the matching ProfileView method. An error
 * status is turned by errorReply into an error list for showErrors. A transport failure passes the
 * throwable's message to showError. Only the two profile calls show progress first.
 */
package app.profile;

import com.velroro.dubaidesignweek.api.ApiClient;
import com.velroro.dubaidesignweek.pojo.login.LogoutResponseDataObject;
import com.velroro.dubaidesignweek.pojo.login.LogoutAllResponseDataObject;
import com.velroro.dubaidesignweek.pojo.user.UserProfileResponseDataObject;
import com.velroro.dubaidesignweek.ui.base.BasePresenter;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ProfilePresenter extends BasePresenter<ProfileView> {

    public void loadProfile() {
        ProfileView view = this.getView();
        if (view != null) {
            view.showProgress();
        }

        // enqueue returns at once; the callbacks below run when the request completes or fails.
        ApiClient.instance.getApi().getUserProfile().enqueue(new Callback<UserProfileResponseDataObject>() {

            @Override
            public void onFailure(Call<UserProfileResponseDataObject> call, Throwable t) {
                ProfileView view2 = ProfilePresenter.this.getView();
                if (view2 != null) {
                    // A null throwable gives a null message, which the view receives unchanged.
                    view2.showError((t != null ? t.getMessage() : null));
                }
            }

            @Override
            public void onResponse(Call<UserProfileResponseDataObject> call, Response<UserProfileResponseDataObject> response) {
                // A null response leaves the view untouched, including the progress shown before
                // the request.
                if (response != null) {
                    if (response.isSuccessful()) {
                        ProfileView view = ProfilePresenter.this.getView();
                        if (view != null) {
                            // false marks a plain load; updateProfile sends true with the same
                            // response type, so one view method handles both.
                            view.onProfileLoaded((response.body()), false);
                            return;
                        }
                        return;
                    }
                    ProfileView view2 = ProfilePresenter.this.getView();
                    if (view2 != null) {
                        // errorReply parses the error status into the same response class, so its
                        // error list can be shown.
                        UserProfileResponseDataObject obj = errorReply(response, UserProfileResponseDataObject.class);
                        view2.showErrors(obj.getErrors());
                    }
                }
            }
        });
    }

    /**
     * The multipart parts are built by the caller and forwarded to updateUserProfile in this
     * order; image is a single file part.
     */
    public void updateProfile(String token, RequestBody first_name, RequestBody last_name, RequestBody email, RequestBody phone, MultipartBody.Part image, RequestBody user_interests) {
        ProfileView view = this.getView();
        if (view != null) {
            view.showProgress();
        }
        ApiClient.instance.getApi().updateUserProfile(first_name, last_name, email, phone, image, user_interests).enqueue(new Callback<UserProfileResponseDataObject>() {

            @Override
            public void onFailure(Call<UserProfileResponseDataObject> call, Throwable t) {
                ProfileView view2 = ProfilePresenter.this.getView();
                if (view2 != null) {
                    view2.showError((t != null ? t.getMessage() : null));
                }
            }

            @Override
            public void onResponse(Call<UserProfileResponseDataObject> call, Response<UserProfileResponseDataObject> response) {
                if (response != null) {
                    if (response.isSuccessful()) {
                        ProfileView view2 = ProfilePresenter.this.getView();
                        if (view2 != null) {
                            // true tells the view that this body answers an update, not a load.
                            view2.onProfileLoaded((response.body()), true);
                            return;
                        }
                        return;
                    }
                    ProfileView view3 = ProfilePresenter.this.getView();
                    if (view3 != null) {
                        UserProfileResponseDataObject obj = errorReply(response, UserProfileResponseDataObject.class);
                        view3.showErrors(obj.getErrors());
                    }
                }
            }
        });
    }

    /**
     * Unlike the profile calls, this one shows no progress; on success the parsed body reaches
     * onLogout.
     */
    public void logout(String token, String registrationToken) {
        ApiClient.instance.getApi().userLogout(registrationToken).enqueue(new Callback<LogoutResponseDataObject>() {
            @Override
            public void onFailure(Call<LogoutResponseDataObject> call, Throwable t) {
                ProfileView view = ProfilePresenter.this.getView();
                if (view != null) {
                    view.showError((t != null ? t.getMessage() : null));
                }
            }

            @Override
            public void onResponse(Call<LogoutResponseDataObject> call, Response<LogoutResponseDataObject> response) {
                if (response != null) {
                    if (response.isSuccessful()) {
                        ProfileView view = ProfilePresenter.this.getView();
                        if (view != null) {
                            view.onLogout((response.body()));
                            return;
                        }
                        return;
                    }
                    ProfileView view2 = ProfilePresenter.this.getView();
                    if (view2 != null) {
                        // An error status has no body(): errorReply gives its error list.
                        LogoutResponseDataObject obj = errorReply(response, LogoutResponseDataObject.class);
                        // These checks throw when errorReply gives null or the reply has no error
                        // list, so showErrors is then never reached.
                        Intrinsics.checkNotNullExpressionValue(obj, "response.body()!!");
                        ArrayList<String> errors = obj.getErrors();
                        Intrinsics.checkNotNull(errors);
                        view2.showErrors(errors);
                    }
                }
            }
        });
    }

    /**
     * Calls the two-argument userLogout overload, which returns LogoutAllResponseDataObject.
     * removeAll is forwarded unchanged.
     */
    public void logoutAll(String token, String registrationToken, String removeAll) {
        ApiClient.instance.getApi().userLogout(registrationToken, removeAll).enqueue(new Callback<LogoutAllResponseDataObject>() {

            @Override
            public void onFailure(Call<LogoutAllResponseDataObject> call, Throwable t) {
                ProfileView view = ProfilePresenter.this.getView();
                if (view != null) {
                    view.showError((t != null ? t.getMessage() : null));
                }
            }


            @Override
            public void onResponse(Call<LogoutAllResponseDataObject> call, Response<LogoutAllResponseDataObject> response) {
                if (response != null) {
                    if (response.isSuccessful()) {
                        ProfileView view = ProfilePresenter.this.getView();
                        if (view != null) {
                            // Success goes to onLogoutAll, a separate view method from the
                            // single-session onLogout.
                            view.onLogoutAll((response.body()));
                            return;
                        }
                        return;
                    }
                    ProfileView view2 = ProfilePresenter.this.getView();
                    if (view2 != null) {
                        // As in logout, errorReply gives the error list of an error status.
                        LogoutAllResponseDataObject obj = errorReply(response, LogoutAllResponseDataObject.class);
                        // These are the same checks as in logout: a null reply or a null error
                        // list throws instead of showing errors.
                        Intrinsics.checkNotNullExpressionValue(obj, "response.body()!!");
                        ArrayList<String> errors = obj.getErrors();
                        Intrinsics.checkNotNull(errors);
                        view2.showErrors(errors);
                    }
                }
            }
        });
    }
}
