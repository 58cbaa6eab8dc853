/*
 * Shows installed packages whose public source path starts with /data, lets the user select all
 * rows or clear the selection, and opens a detail screen for a tapped row. One shared instance
 * comes from getInstance. setupListeners, run from onActivityCreated, binds the listener fields
 * and then calls setupList, which builds an AppListAdapter from loadUserPackages only when the
 * list has none. refreshList later reloads the filtered packages into that same adapter and keeps
 * select-all on if it was on.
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
import cheng.person.appsetting.data.DataParameter.ContentFragment
import cheng.person.appsetting.ui.AppInfoActivity
import com.google.android.material.button.MaterialButton

class UserAppsFragment : Fragment() {

    companion object {
        private val log = TagLogger.create(UserAppsFragment::class.java)
        /**
         * Built once, on the first getInstance call, with the argument bundle attached before the
         * fragment is returned. Later calls get the same fragment with the same arguments.
         */
        private val instanceLazy = lazy {
            val fragment = UserAppsFragment()
            fragment.setArguments(Bundle().apply {
                putSerializable("propertyType", ContentFragment.TYPE_CONTENT_DOWNLOAD)
            })
            fragment
        }

        fun getInstance(): UserAppsFragment {
            return instanceLazy.value
        }
    }

    /**
     * Drops every selected row in the adapter, then redraws.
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
     * Opens the detail activity with the tapped row's PackageInfo, taken by position from the
     * adapter's list. With no context, nothing starts.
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
     * The listeners are bound only when the view exists. setupList is called either way and needs
     * the view.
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
     * The adapter null check keeps this to one package query per adapter. refreshList handles
     * later reloads.
     */
    private fun setupList() {
        log.debug("setListFromPM()")

        val lvApplications = requireView().findViewById<ListView>(ViewIds.lvApps)
        if (lvApplications.adapter == null) {
            val pkgList = loadUserPackages()
            val adapter = AppListAdapter(activity, pkgList)
            lvApplications.adapter = adapter
        }
    }

    /**
     * Uses the same flags and API 28 split as a full package query, then keeps packages by where
     * their APK lives.
     */
    fun loadUserPackages(): ArrayList<PackageInfo> {

        val app = AppSettingApp.application
        val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PackageManager.GET_SIGNING_CERTIFICATES or PackageManager.GET_PERMISSIONS or PackageManager.GET_SHARED_LIBRARY_FILES or PackageManager.GET_GIDS
        } else {
            PackageManager.GET_SIGNATURES or PackageManager.GET_PERMISSIONS or PackageManager.GET_SHARED_LIBRARY_FILES or PackageManager.GET_GIDS
        }

        val packages = ArrayList<PackageInfo>()
        for (pkg in app.packageManager.getInstalledPackages(flag)) {
            // the application is user's install
            if (pkg.applicationInfo.publicSourceDir.startsWith("/data")) {
                packages.add(pkg)
            }
        }

        return packages
    }

    /**
     * Loads the list first, and drops the result if the view is gone.
     */
    fun refreshList() {
        val pkgList = loadUserPackages()
        val lvApplications = view?.findViewById<ListView>(ViewIds.lvApps)
        if (null != lvApplications) {
            log.debug("refreshListView() lvApps is not null")
            val lvAdapter = lvApplications.adapter as AppListAdapter
            val selectAll = lvAdapter.isSelectAll
            lvAdapter.setList(pkgList)
            // When select-all was on, every package of the replaced list is selected, new ones
            // too.
            if (selectAll) {
                lvAdapter.setSelection(lvAdapter.packages)
            }
            lvAdapter.notifyDataSetChanged()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupListeners()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        super.onCreate(savedInstanceState)

        log.debug("onCreateView()")

        // Inflates the shared list layout without attaching it to the container, because the
        // fragment manager adds the view.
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
