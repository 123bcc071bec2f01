/*
 * Callbacks that VoiceDetailPresenter drives with a fetched voice's details; its progress and
 * error methods come from BaseView.
 */
package app.voice.listing.detail;

import com.velroro.dubaidesignweek.pojo.voice.VoiceDetailsResponseDataObject;
import com.velroro.dubaidesignweek.ui.base.BaseView;

public interface VoiceDetailView extends BaseView {
    void showVoiceDetail(VoiceDetailsResponseDataObject voiceDetailsResponseDataObject);

    void showLoginDialog();

    void loadVoiceDetails();

}
