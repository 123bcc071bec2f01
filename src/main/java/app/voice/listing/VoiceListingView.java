/*
 * Screen callbacks that VoiceListingPresenter drives; its error methods come from BaseView.
 */
package app.voice.listing;

import com.velroro.dubaidesignweek.pojo.voice.VoiceResponseDataObject;
import com.velroro.dubaidesignweek.ui.base.BaseView;

public interface VoiceListingView extends BaseView {

    void showLoading();

    void showVoices(VoiceResponseDataObject voiceResponseDataObject);
}
