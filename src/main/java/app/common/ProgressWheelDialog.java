/*
 * Wraps a title-less, non-cancelable Dialog that shows the progress_wheel layout. It is built once
 * in the constructor and reused by show and dismiss.
 */
package app.common;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.velroro.dubaidesignweek.R;

public class ProgressWheelDialog {
    private View contentView;
    private Dialog dialog;

    public ProgressWheelDialog(Context context) {
        this.contentView = LayoutInflater.from(context).inflate(R.layout.progress_wheel, null,
                false);
        dialog = new Dialog(context, R.style.NewDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        // Because the dialog is not cancelable, the back key cannot close it, so only dismiss()
        // hides it.
        dialog.setCancelable(false);
    }

    public void show() {
        try {
            // Any exception from showing or dismissing is ignored, so these calls never throw to
            // the caller.
            dialog.show();
        } catch (Exception e) { }
    }

    public void dismiss() {
        try {
            dialog.dismiss();
        } catch (Exception e) { }
    }
}
