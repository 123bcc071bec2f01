/*
 * Click handler that takes a view's click and does nothing with it.
 */
package programme.detail.listing

import android.view.View

object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        // ignore click event
    }
}
