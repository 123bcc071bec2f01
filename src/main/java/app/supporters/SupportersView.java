/*
 * Contract the supporters presenter calls to deliver a fetched page of supporters to the screen.
 */
package app.supporters;

import com.velroro.dubaidesignweek.pojo.supporters.SupportersPageResponseDataObject;

import com.velroro.dubaidesignweek.ui.base.BaseView;

public interface SupportersView extends BaseView {
    void showSupporters(SupportersPageResponseDataObject supportersResponseDataObject);
}
