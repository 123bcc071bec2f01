/*
 * Declares what LatestPresenter calls on the screen: showLoading before a request, then showLatest
 * with the reply.
 */
package app.latest;

import com.velroro.dubaidesignweek.pojo.latest.LatestResponseDataObject;
import com.velroro.dubaidesignweek.ui.base.BaseView;

public interface LatestListView extends BaseView {

    void showLoading();

    void showLatest(LatestResponseDataObject latestObject);

}
