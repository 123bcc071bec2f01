/*
 * Contract for screens that show or hide progress and display one or several error messages.
 */
package com.velroro.dubaidesignweek.ui.base;

import java.util.ArrayList;

public interface BaseView {

    void showProgress();

    void hideProgress();

    void showErrors(ArrayList<String> arrError);

    void showError(String failureMessage);

    void hideProgressWithMessage(String text);
}
