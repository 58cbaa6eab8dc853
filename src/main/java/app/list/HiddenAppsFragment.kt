/*
 * Lists the packages reported by the pm shell command with the -d option, which limits its output
 * to disabled packages, in the same layout the other app lists use. setupListeners, run from
 * onActivityCreated, binds three listener fields to the list and its buttons, then calls
 * setupList. setupList fills a new AppListAdapter from loadHiddenPackages only when the list has
 * no adapter. Each listener fetches the adapter from the view when it fires. This class has no
 * method that reloads the list, so it is loaded once per adapter.
 */
package app.list

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import androidx.fragment.app.Fragment
import cheng.person.appsetting.adapter.AppListAdapter
import cheng.person.appsetting.util.TagLogger
import cheng.person.appsetting.R
import cheng.person.appsetting.ViewIds
import cheng.person.appsetting.data.DataParameter.ContentFragment
import cheng.person.appsetting.ui.AppInfoActivity
import com.google.android.material.button.MaterialButton
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class HiddenAppsFragment : Fragment() {

    companion object {
        /**
         * Builds a new fragment on every call and sets its propertyType argument to
         * TYPE_CONTENT_DOWNLOAD. Nothing in this class reads that argument.
         */
        fun newInstance(): HiddenAppsFragment {
            val args = Bundle()
            args.putSerializable("propertyType", ContentFragment.TYPE_CONTENT_DOWNLOAD)

            val fragment = HiddenAppsFragment()
            fragment.setArguments(args)
            return fragment
        }
    }

    /**
     * Held per instance here, not in the companion object.
     */
    val log = TagLogger.create(HiddenAppsFragment::class.java)

    /**
     * Clears the selection and redraws. It finds the list through requireView, so it needs the
     * view to exist.
     */
    private val onClearClick = View.OnClickListener {
        val lvApplications = requireView().findViewById<ListView>(ViewIds.lvApps)
        val lvAdapter = lvApplications.adapter as AppListAdapter
        lvAdapter.clearSelection()
        lvAdapter.notifyDataSetChanged()
    }

    /**
     * Selects every package currently in the adapter's list, then redraws.
     */
    private val onSelectAllClick = View.OnClickListener {
        val lvApplications = requireView().findViewById<ListView>(ViewIds.lvApps)
        val lvAdapter = lvApplications.adapter as AppListAdapter
        lvAdapter.setSelection(lvAdapter.packages)
        lvAdapter.notifyDataSetChanged()
    }

    /**
     * Opens the detail activity for the tapped row, passing that row's PackageInfo. The position
     * indexes the adapter's list directly. A detached fragment has no context, so nothing starts.
     */
    private val itemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
        log.debug("onItemClick()")

        val lvApplications = requireView().findViewById<ListView>(ViewIds.lvApps)
        val lvAdapter = lvApplications.adapter as AppListAdapter

        val packageInfo = lvAdapter.getPackages()[position]
        val context = this.context
        if (null != context) {
            val packDetailIntent = Intent()
            packDetailIntent.putExtra(AppInfoActivity.EXTRA_APP_INFO, packageInfo)
            packDetailIntent.setClass(context, AppInfoActivity::class.java)

            context.startActivity(packDetailIntent)
        }
    }

    /**
     * Returns whatever packages were resolved. If the command cannot start or its output cannot be
     * read, the IOException is logged and the list gathered so far is returned, which may be
     * empty.
     */
    private fun loadHiddenPackages(): ArrayList<PackageInfo> {

        val pkgList = ArrayList<PackageInfo>()

        try {
            // A detached fragment has no context. In that case the command is not run and an empty
            // list is returned.
            val context = context
            if (context != null) {
                val pm = context.packageManager
                val process = Runtime.getRuntime().exec("pm list package -d ")
                val reader = BufferedReader(InputStreamReader(process.inputStream))
                // forEachLine closes the reader when the output ends or reading fails.
                reader.forEachLine {
                    // Keeps the text after the first colon. For "package:a.b" the colon is at
                    // index 7, so the name starts at 8 and is "a.b". A line with no colon gives -1
                    // + 1 = 0 and is kept whole.
                    val pkgName = it.substring(it.indexOf(":") + 1)
                    // No signature flag is passed here, so signing info is not requested. A name
                    // that cannot be resolved is logged and skipped.
                    try {
                        val packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_PERMISSIONS or PackageManager.GET_SHARED_LIBRARY_FILES or PackageManager.GET_GIDS)
                        pkgList.add(packageInfo)
                        log.debug(pkgName)
                    } catch (e: PackageManager.NameNotFoundException) {
                        log.errorWithThrowable("getHidedPackageName() ", e)
                    }
                }
                // Called only after forEachLine has read all of the output. If a read error
                // escapes first, this line is skipped.
                process.destroy()
            }
        } catch (e: IOException) {
            log.errorWithThrowable("getHidedPackageName() ", e)
        } catch (e: PackageManager.NameNotFoundException) {
            log.errorWithThrowable("getHidedPackageName() ", e)
        }

        return pkgList
    }

    /**
     * The listeners are bound only when the view exists. setupList runs either way and needs the
     * view.
     */
    private fun setupListeners() {
        val view = view
        if (null !== view) {
            val lvApplications: ListView = requireView().findViewById(ViewIds.lvApps)
            lvApplications.onItemClickListener = itemClickListener

            val btnClear = requireView().findViewById<MaterialButton>(ViewIds.btnClear)
            btnClear.setOnClickListener(onClearClick)

            val btnSelectAll = requireView().findViewById<MaterialButton>(ViewIds.btnSelectAll)
            btnSelectAll.setOnClickListener(onSelectAllClick)
        }

        setupList()
    }


    /**
     * Runs the shell command and queries each package on the calling thread, which is the main
     * thread here because lifecycle callbacks run there. The adapter null check limits this to one
     * load per adapter.
     */
    private fun setupList() {
        log.debug("setListFromPM()")

        val lvApplications = requireView().findViewById<ListView>(ViewIds.lvApps)
        if (lvApplications.adapter == null) {
            val pkgList = loadHiddenPackages()
            val adapter = AppListAdapter(activity, pkgList)
            lvApplications.adapter = adapter
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        this.setupListeners()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        super.onCreate(savedInstanceState)

        log.debug("onCreateView()")

        // Reuses the all-apps layout, which holds the list and both buttons found through ViewIds.
        return inflater.inflate(R.layout.content_fragment_all_app, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        log.debug("onDestroy()")
    }

    @Suppress("RedundantOverride")
    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onResume() {
        super.onResume()
        log.debug("onResume()")
    }
}
