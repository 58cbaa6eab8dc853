/*
 * Shows a general-purpose dialog with a title, an HTML-formatted message, an optional confirm
 * button, a cancel button and a progress bar, driven by properties the caller sets before showing
 * it. onCreateDialog reads those properties once to choose the texts and which controls become
 * visible, so changing them later does not update a dialog already built. The confirm button
 * cancels the dialog and then notifies ConfirmListener. None of the properties is written to saved
 * state, so a recreated fragment sees their default values.
 */
package dialog

import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cheng.person.appsetting.ViewIds
import cheng.person.appsetting.R
import com.google.android.material.button.MaterialButton
import cheng.person.appsetting.util.TagLogger

class CustomDialogFragment : DialogFragment() {
    companion object {
        private val logger = TagLogger.create(CustomDialogFragment::class.java)

    }

    var title: String? = null
    var message: String? = null
    var showProgress = false
    var positiveText: String? = null
    /**
     * Private copy kept in step by setCancelable. It decides both whether a touch outside cancels
     * the dialog and whether the cancel button is shown.
     */
    private var cancelable = true
    /**
     * Called only from the confirm button, after the dialog has already been cancelled.
     */
    var listener: ConfirmListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext())
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)

        dialog.setContentView(R.layout.dialog_custom)
        dialog.setCanceledOnTouchOutside(cancelable)

        dialog.findViewById<TextView>(ViewIds.tvTitle).run {
            val typeface =
                Typeface.createFromAsset(requireContext().assets, "font/HelvCB55.ttf")
            setTypeface(typeface)
            // With a null title the layout's own text stays.
            title?.let { text = it }
        }
        dialog.findViewById<TextView>(ViewIds.tvMessage).run {
            val strokeTypeface =
                Typeface.createFromAsset(requireContext().assets, "font/HelvCL76.ttf")
            logger.debug("onCreateDialog() typeface:${strokeTypeface} " +
                    " tvMessage:${view?.findViewById<TextView>(ViewIds.tvMessage)}")
            setTypeface(strokeTypeface)
            text = message
            // Replaces the plain text set just above with parsed HTML, turning a null message into
            // an empty string first. FROM_HTML_MODE_COMPACT needs API 24, so older devices use the
            // one-argument form.
            setText(
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    Html.fromHtml(
                        message ?: "",
                        Html.FROM_HTML_MODE_COMPACT
                    )
                } else {
                    Html.fromHtml(message ?: "")
                }
            )
        }
        // The confirm button gets text and a click handler only when positiveText is non-null;
        // otherwise it is left as the layout defines it.
        positiveText?.let {
            dialog.findViewById<MaterialButton>(ViewIds.btPositive).run {
                text = it
                setOnClickListener {

                    dialog.cancel()
                    listener?.onConfirm()
                }
            }

        }
        // When not cancelable, the cancel button keeps its layout visibility and gets no click
        // handler.
        if (cancelable) {
            dialog.findViewById<MaterialButton>(ViewIds.btCancel).run {
                visibility = View.VISIBLE
                setOnClickListener {
                    dialog.cancel()
                }
            }
        }
        if (showProgress) {
            dialog.findViewById<ProgressBar>(ViewIds.progressBar).run {
                visibility = View.VISIBLE
            }
        }

        return dialog
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }

    /**
     * Must be set before onCreateDialog reads it; DialogFragment also applies it to the back key.
     */
    override fun setCancelable(cancelable: Boolean) {
        super.setCancelable(cancelable)
        this.cancelable = cancelable
    }

    interface ConfirmListener {
        fun onConfirm()
    }
}
