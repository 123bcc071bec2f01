/*
 * Activity base that implements the BaseView callbacks with one lazily created progress dialog and
 * alert popups. showProgress creates the loader on first use and shows it, while hideProgress and
 * hideProgressWithMessage dismiss it if it exists. Both error methods open an alert from
 * PopupDialogFactory and then dismiss the loader, so a presenter can report an error without a
 * separate hideProgress call.
 */
package com.velroro.dubaidesignweek.ui.base;

import android.app.Dialog;

import app.common.PopupDialogFactory;
import app.common.ProgressWheelDialog;

import com.velroro.dubaidesignweek.R;

import java.util.ArrayList;

/**
 * Base activity showing progress and error dialogs
 */
public class BaseViewActivity extends BaseActivity implements BaseView {
    /**
     * Created on the first showProgress call and reused after that.
     */
    private ProgressWheelDialog loader;

    /**
     * The text argument is not shown; this only dismisses the loader, like hideProgress.
     */
    @Override
    public void hideProgressWithMessage(String text) {
        if (this.loader != null) {
            this.loader.dismiss();
        }
    }

    @Override
    public void showProgress() {
        // One dialog per activity: later calls reuse it instead of stacking new dialogs.
        if (this.loader == null) {
            loader = new ProgressWheelDialog(this);
        }

        if (this.loader != null) {
            this.loader.show();
        }
    }

    @Override
    public void hideProgress() {
        if (this.loader != null) {
            this.loader.dismiss();
        }
    }


    /**
     * Calls size on the list, so a null list throws NullPointerException before any popup appears.
     */
    @Override
    public void showErrors(ArrayList<String> arrError) {
        StringBuilder stringResult = new StringBuilder();

        // Joins messages with a comma and a leading space, e.g. ["a", "b"] gives " a, b". An empty
        // list gives an empty popup message.
        for (int i = 0; i < arrError.size(); ++i) {
            if (stringResult.length() > 0)
                stringResult.append(',');

            stringResult.append(" ");
            String element = arrError.get(i);
            stringResult.append(element);
            stringResult.append("");
        }

        PopupDialogFactory popupDialogFactory = new PopupDialogFactory();
        Dialog dialog = popupDialogFactory.showPopup(this, getResources().getString(R.string.dialog_alert), stringResult.toString(), "");
        dialog.show();
        // Called after the popup opens, so an error display also ends a running loader.
        hideProgress();
    }

    /**
     * The message goes into the popup unchanged, null included.
     */
    @Override
    public void showError(String failureMessage) {
        PopupDialogFactory popupDialogFactory = new PopupDialogFactory();
        Dialog dialog = popupDialogFactory
                .showPopup(this, getResources().getString(R.string.dialog_alert), failureMessage, "");
        dialog.show();
        // Error popups always dismiss any loader on this screen.
        hideProgress();
    }
}
