/*
 * Builds and shows a translucent dialog that dims the screen behind it and shows a message with OK
 * and cancel buttons. A type string, compared without regard to case, decides whether cancel is
 * shown and what OK does before the dialog closes.
 */
package app.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.velroro.dubaidesignweek.R;

public class PopupDialogFactory {

	public Dialog showPopup(final Activity activity, String title, String message, final String type) {
		Dialog popup = null;
		try {
			popup = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
			popup.setContentView(R.layout.dialog_popup);
			// The 0.6 dim amount only takes effect because FLAG_DIM_BEHIND is added on the next
			// line.
			popup.getWindow().getAttributes().dimAmount=0.6f;
			popup.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			TextView msgView = (TextView) popup.findViewById(R.id.text);
			Button okButton = (Button) popup.findViewById(R.id.ok);
			Button cancelButton = (Button) popup.findViewById(R.id.cancel);
			msgView.setText(message);

			// Only the "Location" type offers a cancel button; every other type shows OK alone.
			if("Location".equalsIgnoreCase(type)) {
				cancelButton.setVisibility(View.VISIBLE);
			} else {
				cancelButton.setVisibility(View.GONE);
			}
			// The anonymous listeners need a final reference, and popup itself is reassigned, so a
			// final copy is captured here.
			final Dialog popup_f = popup;
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popup_f.dismiss();
				}
			});
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// "Location" opens the system location settings, and "PaymentError" finishes
					// the calling activity. For any type, the dialog is dismissed afterwards.
					if("Location".equalsIgnoreCase(type)) {
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						activity.startActivity(intent);
					}
					else if("Logout".equalsIgnoreCase(type)) {
						// Logout needs nothing beyond dismissing the popup
					}
					else if("PaymentError".equalsIgnoreCase(type)) {
						activity.finish();
					}

					popup_f.dismiss();
				}
			});

			popup.show();
		} catch (Exception e) {
			// Any failure during setup is printed and swallowed. The caller may then get null if
			// the Dialog constructor threw, or a dialog that was never shown.
			e.printStackTrace();
		}

		return popup;
	}
}
