/*
 * Declares the callback LatestDetailPresenter uses to give the screen a successful detail reply.
 */
package app.latest.detail;

import com.velroro.dubaidesignweek.pojo.latest.LatestResponseDataObject;
import com.velroro.dubaidesignweek.ui.base.BaseView;

public interface LatestDetailView extends BaseView {

    void showLatestDetail(LatestResponseDataObject latest);
}
