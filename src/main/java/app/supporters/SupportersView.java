package app.supporters;

import com.velroro.dubaidesignweek.pojo.supporters.SupportersResponseDataObject2;

import com.velroro.dubaidesignweek.ui.base.BaseView;

public interface SupportersView extends BaseView {
    /**
     * Receives the parsed body of a successful supporters response.
     */
    void showSupporters(SupportersResponseDataObject2 supportersResponseDataObject);
}
