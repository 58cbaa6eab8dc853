/*
 * Click listener that cancels the dialog it was built with, whichever view was clicked.
 */
package cheng.person.appsetting.ui.dialog

import android.app.Dialog
import android.view.View

internal class CancelClickListener(private val dialog: Dialog) :
    View.OnClickListener {
    override fun onClick(v: View) {
        dialog.cancel()
    }
}
