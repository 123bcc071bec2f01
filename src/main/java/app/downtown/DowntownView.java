/*
 * Screen contract for DowntownPresenter: profile updates arrive in showUserProfile and the access
 * pass in showDowntownAccessPass.
 */
package app.downtown;

import com.velroro.dubaidesignweek.pojo.downtown.DowntownAccessResponseDataObject;
import com.velroro.dubaidesignweek.pojo.user.UserProfileResponseDataObject;
import com.velroro.dubaidesignweek.ui.base.BaseView;

public interface DowntownView extends BaseView {

   void showUserProfile(UserProfileResponseDataObject response);

   void showDowntownAccessPass(DowntownAccessResponseDataObject response);
}
