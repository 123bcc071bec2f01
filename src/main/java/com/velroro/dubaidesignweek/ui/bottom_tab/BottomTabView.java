/*
 * Screen contract adding a feedback prompt to the shared display methods.
 */
package com.velroro.dubaidesignweek.ui.bottom_tab;

import com.velroro.dubaidesignweek.ui.base.BaseView;

public interface BottomTabView extends BaseView {
    void showFeedbackPrompt();
}
