/*
 * Shared dialog button listener that cancels the dialog on any button.
 */
package app.ui.dialog

import android.content.DialogInterface

internal object CancelOnClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.cancel()
    }
}
