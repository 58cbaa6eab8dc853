/*
 * Shows a chooser dialog listing activities that accept plain-text sends from packages that also
 * have an email-category activity, and opens the one picked. onCreateDialog builds the list from
 * getEmailApps and registers this fragment as the list's scroll and item-click listener. It sets
 * the title from setTitle or, after recreation, from the saved bundle. onScroll toggles a shadow
 * image by scroll position, and onItemClick starts the chosen activity with an email intent. The
 * title is written back from the title view so onSaveInstanceState can save it under
 * keyDialogTitle.
 */
package cheng.person.appsetting.ui.dialog

import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cheng.person.appsetting.R
import cheng.person.appsetting.ViewIds
import cheng.person.appsetting.adapter.AppListAdapter2
import cheng.person.appsetting.util.TagLogger
import cheng.person.appsetting.util.Util
import java.util.LinkedList

class EmailChooserDialogFragment : DialogFragment(),
    AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private var title: String? = null
    /**
     * Created on first use, it maps a view id to the view found for it. onDestroyView clears it.
     */
    private var viewCache: HashMap<Int, View?>? = null


    /**
     * Keeps each send-capable activity whose package is the package of an email-category
     * activity. Each is added once, and the list is empty if either query finds nothing.
     */
    private fun getEmailApps(): LinkedList<ResolveInfo> {
        val newList = LinkedList<ResolveInfo>()
        val launchEmailIntent = Intent()
        launchEmailIntent.action = Intent.ACTION_MAIN
        launchEmailIntent.addCategory(Intent.CATEGORY_APP_EMAIL)

        val emailSendIntent = Intent()
        emailSendIntent.action = Intent.ACTION_SEND
        emailSendIntent.type = "text/plain"

        val context = requireContext()
        val packageManager = context.packageManager
        val emailApps = packageManager.queryIntentActivities(
            launchEmailIntent, PackageManager.GET_INTENT_FILTERS
        )
        val sendTargets = packageManager.queryIntentActivities(
            emailSendIntent, PackageManager.GET_INTENT_FILTERS
        )
        for (sendTarget in sendTargets) {
            for (emailApp in emailApps) {
                val sendPackageName = sendTarget.activityInfo.packageName
                val emailPackageName = emailApp.activityInfo.packageName
                if (sendPackageName == emailPackageName) {
                    newList.add(sendTarget)
                    break
                }
            }
        }
        return newList
    }

    fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    /**
     * Returns the cached view for an id, or else looks it up in the fragment's view and caches the
     * result. Returns null without caching when the fragment has no view. A null lookup is tried
     * again on the next call.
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


    /**
     * Must be called before the dialog is created, since onCreateDialog reads the title once.
     */
    fun setTitle(title: String?) {
        this.title = title
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext())
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_choose_list)
        dialog.setCanceledOnTouchOutside(true)


        val listView = dialog.findViewById<ListView>(ViewIds.lvApplications)
        listView.setOnScrollListener(this)
        val apps = getEmailApps()
        val adapter = AppListAdapter2(requireContext(), apps)
        listView.adapter = adapter
        listView.onItemClickListener = this

        val responseTitle = dialog.findViewById<TextView>(ViewIds.tvResultTitle)
        val context = requireContext()
        val typeface = Typeface.createFromAsset(context.assets, "font/HelvCB55.ttf")
        LOG.debug("onCreateDialog() typeface:" + typeface + "  tvMessage:" + findView(ViewIds.tvResultTitle))
        responseTitle.typeface = typeface
        LOG.debug("onCreateDialog() title:" + title)
        LOG.debug("onCreateDialog() savedInstanceState:" + savedInstanceState)
        LOG.debug("onCreateDialog() KEY_DIALOG_TITLE:" + savedInstanceState?.getString("keyDialogTitle"))
        // A title given through setTitle wins over the saved one. With neither, the view shows
        // empty text.
        val title = title ?: savedInstanceState?.getString("keyDialogTitle")
        responseTitle.text = title
        // Storing the view's text makes this.title non-null, an empty string when no title was
        // found, so onSaveInstanceState has a title to save after creation.
        this.title = responseTitle.text.toString()
        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Expects the clicked row's tvAppTitle view to carry a ResolveInfo as its tag.
     * Util.createEmailIntent fills the intent, and setClassName then aims it at that exact
     * activity. Clicks from a list with any other adapter do nothing.
     */
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        val intent = Intent()
        if (parent.adapter is AppListAdapter2) {
            val v = view.findViewById<View>(R.id.tvAppTitle)
            val resInfo = v.tag as ResolveInfo
            val activityInfo = resInfo.activityInfo
            val packageName = activityInfo.packageName
            val activityName = activityInfo.name
            LOG.debug("packageName:" + packageName + " activityClass:" + activityName)
            Util.createEmailIntent(activity, intent)
            intent.setClassName(packageName, activityName)
            startActivity(intent)
        }
    }

    override fun onSaveInstanceState(saveBundle: Bundle) {
        LOG.debug("onSaveInstanceState() title:" + title)
        if (title != null) {
            saveBundle.putString("keyDialogTitle", title)
        }
        super.onSaveInstanceState(saveBundle)
    }

    /**
     * Shows the shadow when the list is scrolled: either an item past the first is at the top, or
     * the first row's top is above the list edge, e.g. y of -12f. It hides the shadow only when
     * the first row sits at y 0. An empty list leaves the shadow unchanged.
     */
    override fun onScroll(
        view: AbsListView, firstVisibleItem: Int,
        visibleItemCount: Int,
        totalItemCount: Int
    ) {
        if (totalItemCount > 0) {
            val dlg = dialog
            if (firstVisibleItem > 0) {
                val imageView = dlg?.findViewById<ImageView>(
                    ViewIds.ivShadow
                ) ?: return
                imageView.visibility = View.VISIBLE
            } else {
                val childAt = view.getChildAt(0) ?: return
                if (childAt.y == 0f) {
                    val dialog = dialog
                    if (dialog != null) {
                        val imageView = dialog.findViewById<ImageView>(ViewIds.ivShadow)
                        imageView?.visibility = View.INVISIBLE
                    }
                }
                if (childAt.y < 0) {
                    val imageView = dialog?.findViewById<ImageView>(
                        ViewIds.ivShadow
                    ) ?: return
                    imageView.visibility = View.VISIBLE
                }
            }
        }
    }




    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
    }

    companion object {
        private val LOG = TagLogger.create(EmailChooserDialogFragment::class.java)
    }
}
