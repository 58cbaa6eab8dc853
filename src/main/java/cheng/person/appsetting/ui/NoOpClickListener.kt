/*
 * Click listener whose onClick does nothing, set on permission panels.
 */
package cheng.person.appsetting.ui

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
     override fun onClick(view: View) {}
}
