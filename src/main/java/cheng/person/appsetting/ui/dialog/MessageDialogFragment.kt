/*
 * Shows a message dialog whose title, message, positive button text, confirm listener and
 * cancelable flag come from setters called before it is shown. onCreateDialog reads these fields
 * once, so later setter calls do not change a dialog already built. Nothing here saves the fields
 * across recreation. The positive button, when given text, cancels the dialog and then calls the
 * ConfirmListener. The cancel button appears only while cancelable is true.
 */
package cheng.person.appsetting.ui.dialog

import android.app.Dialog
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cheng.person.appsetting.R
import cheng.person.appsetting.ViewIds
import cheng.person.appsetting.util.TagLogger
import com.google.android.material.button.MaterialButton

class MessageDialogFragment : DialogFragment() {

    private var title: String? = null
    private var listener: ConfirmListener? = null

    private var message: String? = null
    private var positiveText: String? = null

    private var viewCache: HashMap<Int, View?>? = null

    private var showProgress = false
    /**
     * Also decides touch-outside cancelling and whether the cancel button is shown. It is set
     * through setCancelable.
     */
    private var cancelable = true


    interface ConfirmListener {
        fun onConfirm()
    }


    fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    /**
     * Uses the same cache lookup as the chooser dialog: returns null when the fragment has no
     * view, and retries a null result on a later call.
     */
    fun findView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var v = viewCache!![id]
        if (v == null) {
            val fragView = view ?: return null
            v = fragView.findViewById(id)
            viewCache!![id] = v
        }
        return v
    }

    fun setListener(listener: ConfirmListener?) {
        this.listener = listener
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    fun setPositiveText(positiveText: String?) {
        this.positiveText = positiveText
    }

    fun setMessage(message: String?) {
        this.message = message
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext())
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_custom)
        dialog.setCanceledOnTouchOutside(cancelable)

        val messageView = dialog.findViewById<TextView>(ViewIds.tvResultTitle)

        val context = requireContext()
        val typeface = Typeface.createFromAsset(context.assets, "font/HelvCB55.ttf")
        messageView.typeface = typeface
        // The message goes into the tvResultTitle view in the bold typeface. A null message keeps
        // the layout's own text.
        if (this.message != null) {
            messageView.text = this.message
        }

        val responseMessage = dialog.findViewById<TextView>(ViewIds.tvMessage)
        val regularTypeface = Typeface.createFromAsset(
                context.assets, "font/HelvCL76.ttf")
        LOG.debug("onCreateDialog() typeface:" + regularTypeface + "  tvMessage:" + findView(ViewIds.tvMessage))
        responseMessage.typeface = regularTypeface
        responseMessage.text = title

        // The title is parsed as HTML into the tvMessage view, so markup such as bold tags
        // renders, and a null title becomes empty text. Android N and above use the compact HTML
        // mode.
        responseMessage.text =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    Html.fromHtml(title ?: "", Html.FROM_HTML_MODE_COMPACT)
                else Html.fromHtml(title ?: "")

        val positiveText = positiveText
        // Without positive text the button keeps its layout state and gets no click handler here.
        if (positiveText != null) {
            val positive = dialog.findViewById<MaterialButton>(ViewIds.btPositive)
            positive.text = positiveText
            positive.setOnClickListener {
                dialog.cancel()
                if (listener != null) {
                    listener!!.onConfirm()
                }
            }
        }
        if (cancelable) {
            val cancel = dialog.findViewById<MaterialButton>(ViewIds.btCancel)
            cancel.visibility = View.VISIBLE
            cancel.setOnClickListener(CancelClickListener(dialog))
        }
        if (showProgress) {
            val progressBar = dialog.findViewById<ProgressBar>(ViewIds.progressBar)
            progressBar.visibility = View.VISIBLE
        }
        return dialog
    }


    /**
     * Also hands the flag to DialogFragment, which applies it to the dialog and to the back key.
     */
    override fun setCancelable(cancelable: Boolean) {
        super.setCancelable(cancelable)
        this.cancelable = cancelable
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    companion object {
        private val LOG = TagLogger.create(MessageDialogFragment::class.java)
    }
}
