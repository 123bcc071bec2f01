/*
 * Screen contract for MorePresenter; showMoreScreen receives the successful response.
 */
package app.more;

import com.velroro.dubaidesignweek.pojo.more.MoreResponseDataObject;
import com.velroro.dubaidesignweek.ui.base.BaseView;

public interface MoreView extends BaseView {
   void showMoreScreen(MoreResponseDataObject response);

   void loadIfConnected();

   void showErrorDialog();
}
