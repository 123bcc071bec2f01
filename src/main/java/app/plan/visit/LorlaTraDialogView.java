package app.plan.visit;

import com.velroro.dubaidesignweek.ui.base.BaseView;

/**
 * The contract the presenter drives; LorlaTraDialogFragment implements it.
 */
public interface LorlaTraDialogView extends BaseView {

    void showLoader();

    void hideLoader();

    void refreshList();

    void showSubmitMessage(String message);
}
