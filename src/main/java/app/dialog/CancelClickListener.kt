/*
 * Stateless shared listener that cancels the dialog whichever button was clicked.
 */
package app.dialog

import android.content.DialogInterface

internal object CancelClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // Cancelling, unlike dismissing, also fires the dialog's cancel listener.
        dialog.cancel()
    }

}
