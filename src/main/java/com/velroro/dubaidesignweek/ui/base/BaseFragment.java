/*
 * Base fragment for any BaseView screen, sharing one progress dialog between the progress methods
 * and the error popups. showErrors joins all messages into one popup and showError shows a single
 * message; both close the loader after the popup is up. onDestroyView hands off to releaseViews so
 * subclasses can clear their view references.
 */
package com.velroro.dubaidesignweek.ui.base;

import android.app.Dialog;

import androidx.fragment.app.Fragment;

import app.common.PopupDialogFactory;
import app.common.ProgressWheelDialog;

import com.velroro.dubaidesignweek.R;

import java.util.ArrayList;

/**
 * Base fragment class to handle Fragment lifecycle operations
 */
public abstract class BaseFragment extends Fragment implements BaseView {
    /**
     * Created on the first showProgress with getActivity() and reused after that; it stays null
     * until then, which is why every dismiss path checks it.
     */
    private ProgressWheelDialog loader;

    @Override
    public void hideProgressWithMessage(String text) {
        // The text argument is not read; this only dismisses the loader, just as hideProgress
        // does.
        if (loader != null) {
            loader.dismiss();
        }
    }

    @Override
    public void showProgress() {

        if (loader == null) {
            loader = new ProgressWheelDialog(getActivity());
        }

        if (loader != null) {
            loader.show();
        }
    }

    @Override
    public void hideProgress() {

        if (loader != null) {
            loader.dismiss();
        }
    }

    public void releaseViews() {
    }


    @Override
    public void showErrors(ArrayList<String> arrError) {
        StringBuilder stringResult = new StringBuilder();

        // Builds a comma list with a space before each message: for ["a", "b"], the first pass
        // gives " a" and the second adds ',' and " b" to give " a, b"; an empty list gives an
        // empty popup message.
        for (int i = 0; i < arrError.size(); ++i) {
            if (stringResult.length() > 0)
                stringResult.append(',');

            stringResult.append(" ");
            String element = arrError.get(i);
            stringResult.append(element);
            stringResult.append("");
        }

        PopupDialogFactory popupDialogFactory = new PopupDialogFactory();
        Dialog dialog = popupDialogFactory
                .showPopup(getActivity(), getResources().getString(R.string.dialog_alert), stringResult.toString(), "");
        dialog.show();
        hideProgress();
    }

    @Override
    public void showError(String failureMessage) {
        PopupDialogFactory popupDialogFactory = new PopupDialogFactory();
        Dialog dialog = popupDialogFactory
                .showPopup(getActivity(), getResources().getString(R.string.dialog_alert), failureMessage, "");
        dialog.show();
        if (loader != null) {
            loader.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseViews();
    }
}
