package app.pressrelease.detail;

import com.velroro.dubaidesignweek.pojo.press.PressResponseDataObject;
import com.velroro.dubaidesignweek.ui.base.BaseView;

/**
 * The PressReleaseDetailView interface class is used for defining a success or error response.
 */
public interface PressReleaseDetailView extends BaseView {
    /**
     * Receives the whole response; the implementation checks success and data itself.
     */
    void showDetails(PressResponseDataObject response);
}
