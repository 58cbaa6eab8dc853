/*
 * Shows every installed package in a ListView, lets the user select all rows or clear the
 * selection, and opens a detail screen for a tapped row. After the activity is created,
 * setupListeners wires the list and the two buttons, then calls setupList, which builds an
 * AppListAdapter from loadAllPackages only when the list has no adapter yet. refreshList reloads
 * the packages into the existing adapter and keeps select-all on if it was on. The click handlers
 * look up the adapter through the view each time they fire, so they need the view to exist.
 */
package app.list

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import androidx.fragment.app.Fragment
import cheng.person.appsetting.adapter.AppListAdapter
import cheng.person.appsetting.util.TagLogger
import cheng.person.appsetting.AppSettingApp
import cheng.person.appsetting.R
import cheng.person.appsetting.ViewIds
import cheng.person.appsetting.ui.AppInfoActivity
import com.google.android.material.button.MaterialButton

class AllAppsFragment : Fragment() {

    companion object {
        /**
         * Lives in the companion object, so every instance of the class shares this logger.
         */
        private val log = TagLogger.create(AllAppsFragment::class.java)

        /**
         * Creates the fragment on the first getInstance call, and later calls return that same
         * object. Kotlin's lazy is synchronized by default, so two first calls at once still get
         * one instance.
         */
        private val instanceLazy = lazy {
            log.debug("instance()")
            AllAppsFragment()
        }

        fun getInstance(): AllAppsFragment {
            return instanceLazy.value
        }
    }

    /**
     * Looks up the row's PackageInfo by position in the adapter's list and starts the detail
     * activity with it as an extra. If the fragment is detached, context is null and nothing
     * starts. The position indexes the adapter's list directly, so the rows shown must match that
     * list.
     */
    private fun onAppClicked(parent: AdapterView<*>, view: View, position: Int, id: Long) {

        AllAppsFragment.log.debug("onItemClick()")

        val lvApplications = this.requireView().findViewById<ListView>(ViewIds.lvApps)
        val lvAdapter = lvApplications.adapter as AppListAdapter
        val pi = lvAdapter.getPackages()[position]

        val context = this.context
        if (null != context) {
            val packDetailIntent = Intent()
            packDetailIntent.putExtra(AppInfoActivity.EXTRA_APP_INFO, pi)
            packDetailIntent.setClass(context, AppInfoActivity::class.java)

            context.startActivity(packDetailIntent)
        }
    }

    /**
     * Drops every selected row in the adapter, then redraws so the rows show as unselected.
     */
    private fun clearSelection() {
        val lvApplications = requireView().findViewById<ListView>(ViewIds.lvApps)
        val lvAdapter = lvApplications.adapter as AppListAdapter
        lvAdapter.clearSelection()
        lvAdapter.notifyDataSetChanged()
    }

    /**
     * Runs from onActivityCreated, after onCreateView has returned the layout. setupList is called
     * whether or not the view is present, and it needs the view.
     */
    private fun setupListeners() {
        if (null !== this.view) {
            val lvApplications: ListView = this.requireView().findViewById(ViewIds.lvApps)
            lvApplications.setOnItemClickListener { parent, itemView, position, id -> onAppClicked(parent, itemView, position, id) }

            val btnClear = this.requireView().findViewById<MaterialButton>(ViewIds.btnClear)
            btnClear.setOnClickListener { clearSelection() }

            val btnSelectAll = this.requireView().findViewById<MaterialButton>(ViewIds.btnSelectAll)
            btnSelectAll.setOnClickListener { selectAll() }
        }

        setupList()
    }

    /**
     * Passes the adapter's whole package list as the selection, then redraws.
     */
    private fun selectAll() {
        val lvApplications = this.requireView().findViewById<ListView>(ViewIds.lvApps)
        val lvAdapter = lvApplications.adapter as AppListAdapter
        val allPackages = lvAdapter.packages
        lvAdapter.setSelection(allPackages)
        lvAdapter.notifyDataSetChanged()
    }

    /**
     * The null check makes this run once per adapter. If the ListView already has one, the
     * packages are not queried again.
     */
    private fun setupList() {
        val lvApplications = this.requireView().findViewById<ListView>(ViewIds.lvApps)
        if (lvApplications.adapter == null) {
            val pkgList = this.loadAllPackages()
            val adapter = AppListAdapter(activity, pkgList)
            lvApplications.adapter = adapter
        }

    }

    /**
     * Asks the package manager for all installed packages with permissions, shared library files,
     * gids and signing data, and copies them into a new list. From API 28 (P) the
     * signing-certificates flag is used; below that, the older signatures flag.
     */
    fun loadAllPackages(): ArrayList<PackageInfo> {

        val app = AppSettingApp.application
        val pm = app.packageManager
        val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PackageManager.GET_SIGNING_CERTIFICATES or PackageManager.GET_PERMISSIONS or PackageManager.GET_SHARED_LIBRARY_FILES or PackageManager.GET_GIDS
        } else {
            PackageManager.GET_SIGNATURES or PackageManager.GET_PERMISSIONS or PackageManager.GET_SHARED_LIBRARY_FILES or PackageManager.GET_GIDS
        }

        val packages = ArrayList<PackageInfo>()
        for (pkg in pm.getInstalledPackages(flag)) {
            packages.add(pkg)
        }

        return packages
    }

    /**
     * Loads the packages first, then updates the adapter only if the view exists; with no view the
     * loaded list is dropped. The select-all state is read before setList so it reflects the old
     * list. When it was on, every package in the new list is selected, new ones included.
     */
    fun refreshList() {
        val pkgList = this.loadAllPackages()
        val lvApplications = view?.findViewById<ListView>(ViewIds.lvApps)
        if (null != lvApplications) {
            log.debug("refreshListView() lvApps is not null")
            val lvAdapter = lvApplications.adapter as AppListAdapter
            val selectAll = lvAdapter.isSelectAll
            lvAdapter.setList(pkgList)
            if (selectAll) {
                lvAdapter.setSelection(lvAdapter.packages)
            }
            lvAdapter.notifyDataSetChanged()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        log.debug("onActivityCreated()")
        super.onActivityCreated(savedInstanceState)
        this.setupListeners()
    }

    /**
     * Inflates without attaching to the container, because the fragment manager adds the returned
     * view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        log.debug("onCreateView() this:$this")

        super.onCreate(savedInstanceState)

        return inflater.inflate(R.layout.content_fragment_all_app, container, false)

    }

    override fun onDestroy() {
        super.onDestroy()
        log.debug("onDestroy()")
    }

    @Suppress("RedundantOverride", "EmptyMethod")
    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onResume() {
        super.onResume()
        log.debug("onResume()")
    }
}
