/*
 * Callbacks through which ProfilePresenter delivers parsed profile and logout replies, on top of
 * BaseView's progress and error methods.
 */
package app.profile;

import com.velroro.dubaidesignweek.pojo.login.LogoutResponseDataObject;
import com.velroro.dubaidesignweek.pojo.login.LogoutAllResponseDataObject;
import com.velroro.dubaidesignweek.pojo.user.UserProfileResponseDataObject;
import com.velroro.dubaidesignweek.ui.base.BaseView;

public interface ProfileView extends BaseView {
    /**
     * isUpdate is true when the profile comes from updateProfile, and false when it comes from
     * loadProfile.
     */
    void onProfileLoaded(UserProfileResponseDataObject response, boolean isUpdate);

    void onLogout(LogoutResponseDataObject response);

    void onLogoutAll(LogoutAllResponseDataObject response);
}
