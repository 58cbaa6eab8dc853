/*
 * Shows a dialog listing apps that both accept a plain-text share and belong to the email
 * category, and opens a share intent in whichever one the user taps. onCreateDialog builds the
 * dialog and fills a RecyclerView with the items from loadChooseItems. It sets the heading from
 * the title property or, after recreation, from the saved bundle. Each item carries
 * itemClickListener, to be called with that item's ResolveInfo. onSaveInstanceState writes title
 * under KEY_DIALOG_TITLE so it survives the fragment being recreated.
 */
package dialog

import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Typeface
import android.os.Bundle
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ShareTargetAdapter
import cheng.person.appsetting.ViewIds
import cheng.person.appsetting.R
import app.util.Util
import cheng.person.appsetting.util.TagLogger
import model.ChooseAppListItem

class ChooseAppDialogFragment : DialogFragment() {
    companion object {
        private val logger = TagLogger.create(ChooseAppDialogFragment::class.java)
        /**
         * Bundle key that links the write of title in onSaveInstanceState to the read in
         * onCreateDialog.
         */
        private const val KEY_DIALOG_TITLE = "keyDialogTitle"
    }

    private val scrollListener = ScrollListener()



    /**
     * Set by the caller before the dialog is shown; on a recreated fragment it starts null and
     * onCreateDialog falls back to the saved bundle.
     */
    var title:String? = null

    /**
     * Takes the tapped target's package and activity class and builds the intent through
     * Util.buildShareIntent. setClassName then makes it explicit for that exact component, so it
     * opens in the chosen app rather than in a system chooser.
     */
    private val  itemClickListener :(ResolveInfo)->Unit = {resolveInfo ->

        val packageName = resolveInfo.activityInfo.packageName
        val activityClass = resolveInfo.activityInfo.name
        logger.debug("packageName:${packageName} activityClass:${activityClass}")

        val mailIntent = Intent();
        
        val actionIntent = Util.buildShareIntent(requireContext(),mailIntent)
        actionIntent.setClassName(packageName,activityClass)
        startActivity(actionIntent);

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


    }

    /**
     * An item is kept when the send target's package is an email app's package. A send activity
     * is added once, however many email entries its package has. If either query is empty, the
     * list is empty.
     */
    private fun loadChooseItems(): MutableList<ChooseAppListItem> {
        val listItems = mutableListOf<ChooseAppListItem>();




        // Matches activities of apps in the email category; this query is used only to learn which
        // packages are email apps.
        val emailIntent = Intent();
        emailIntent.action =  Intent.ACTION_MAIN
        emailIntent.addCategory(Intent.CATEGORY_APP_EMAIL);

        // Matches activities that accept a plain-text ACTION_SEND; only these activities become
        // list items.
        val sendIntent = Intent();
        sendIntent.action = Intent.ACTION_SEND;
        sendIntent.setType("text/plain");
        val  packageManager =requireContext().packageManager;
        

        val emailResolveInfoList = packageManager.queryIntentActivities(
            emailIntent,
            PackageManager.GET_INTENT_FILTERS
        )
        val sendResolveInfoList = packageManager.queryIntentActivities(
            sendIntent,
            PackageManager.GET_INTENT_FILTERS
        )



        // Output keeps the order of sendResolveInfoList. Example: send activities A/Share, A/Quick
        // and B/Share with email packages A and C give two items, A/Share and A/Quick, while
        // B/Share is dropped because B has no email entry.
        for (sendResolveInfo in sendResolveInfoList) {


            for (emailResolveInfo in emailResolveInfoList) {



                val sendPackageName = sendResolveInfo.activityInfo.packageName;
                val emailPackageName = emailResolveInfo.activityInfo.packageName;
                // Packages are compared rather than activities, because the email query returns an
                // app's main activity, not its send activity.
                if(sendPackageName == emailPackageName){
                    listItems.add(ChooseAppListItem(sendResolveInfo, itemClickListener))
                    break
                }

            }

        }







        return listItems
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext())
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)

        dialog.setContentView(R.layout.dialog_choose_list)
        dialog.setCanceledOnTouchOutside(true)

        // Items are queried anew each time the dialog is created, so the list reflects the apps
        // installed at that moment.
        dialog.findViewById<RecyclerView>(ViewIds.recyclerView).run {
            this.setOnScrollListener(scrollListener)
            adapter = ShareTargetAdapter(dialog.context, loadChooseItems())

            layoutManager = LinearLayoutManager(requireContext())
        }
        dialog.findViewById<TextView>(ViewIds.tvTitle).run {
            val strokeTypeface =
                Typeface.createFromAsset(requireContext().assets, "font/HelvCB55.ttf")
            logger.debug(
                "onCreateDialog() typeface:${strokeTypeface} " +
                        " tvMessage:${view?.findViewById<TextView>(ViewIds.tvTitle)}"
            )
            setTypeface(strokeTypeface)
            logger.debug("onCreateDialog() title:${title}")
            logger.debug("onCreateDialog() savedInstanceState:${savedInstanceState}")

            logger.debug("onCreateDialog() KEY_DIALOG_TITLE:${savedInstanceState?.getString(KEY_DIALOG_TITLE)}")
            // If both title and the saved value are null, the view shows empty text. The next line
            // then stores that as an empty string, so from here on title is non-null and is saved
            // by onSaveInstanceState.
            text = title ?: savedInstanceState?.getString(KEY_DIALOG_TITLE)
            title = text.toString()

        }


        return dialog
    }


    override fun onDestroyView() {

        super.onDestroyView()
    }

    override fun onSaveInstanceState(saveBundle: Bundle) {
        logger.debug("onSaveInstanceState() title:${title}")
        // Nothing is stored while title is null, so after recreation onCreateDialog shows empty
        // text.
        title?.let {
            saveBundle.putString(KEY_DIALOG_TITLE,it)
        }
        super.onSaveInstanceState(saveBundle)
    }

    class ScrollListener : RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {


        }


    }
}
