package app.pressrelease;

import com.velroro.dubaidesignweek.pojo.press.PressResponseDataObject;
import com.velroro.dubaidesignweek.ui.base.BaseView;

/**
 * The PressReleaseListView interface class is used for defining a success or error response.
 */
public interface PressReleaseListView extends BaseView {
    /**
     * Called before the request starts, so the list screen can show its loading state.
     */
    void showLoading();

    void showPressReleases(PressResponseDataObject response);
}
