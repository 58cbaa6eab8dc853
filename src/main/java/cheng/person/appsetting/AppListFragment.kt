/*
 * Shows every installed package in a ListView, with one button that toggles the adapter's display
 * mode and another that re-sorts it, and opens AppInfoActivity for a tapped entry. After the
 * activity is created, setupListeners wires the list click and both buttons, then setupAdapter
 * builds an AppListAdapter from loadInstalledApps, but only if the ListView has no adapter yet.
 * The click, toggle and sort handlers all reach the adapter through appListView, so they rely on
 * the fragment's view still existing.
 */
package cheng.person.appsetting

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
import cheng.person.appsetting.ui.AppInfoActivity
import cheng.person.appsetting.util.TagLogger
import com.google.android.material.button.MaterialButton

class AppListFragment : Fragment() {

    companion object {

        private val logger = TagLogger.create(AppListFragment::class.java)

        /**
         * Every caller gets the same fragment object, created on first access, so it is shared
         * across every place that reads instance.
         */
        val instance: AppListFragment by lazy {
            logger.debug("instance()   running")
            AppListFragment()
        }
    }

    /**
     * Looked up again on each read from the current view, so it is null before onCreateView and
     * after the view is destroyed; callers use !! and must run only while the view exists.
     */
    val appListView: ListView?
        get() = this.getView()?.findViewById(R.id.lvApps)

    /**
     * Assigned in setupAdapter or handleItemClick; reading it before either has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var appList: ArrayList<PackageInfo>

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        logger.debug("onActivityCreated()")
        super.onActivityCreated(savedInstanceState)
        // Listeners and adapter are set up here because the view from onCreateView already exists.
        setupListeners()
    }

    private fun handleItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        logger.debug("onItemClick()")

        var adapter = appListView!!.adapter as AppListAdapter
        // Takes the list back from the adapter, so position is indexed against the adapter's own
        // list rather than against the list that was first loaded.
        appList = adapter.packages
        var appInfo: PackageInfo = appList.get(position)
        var context = this.getContext()
        // getContext is null when the fragment is detached; the click is then ignored.
        if (context != null) {
            val intent = Intent()
            // PackageInfo is Parcelable, so the whole object travels in the intent to
            // AppInfoActivity.
            intent.putExtra(AppInfoActivity.EXTRA_APP_INFO, appInfo)
            intent.setClass(context, AppInfoActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        logger.debug("onCreateView()")
        super.onCreate(savedInstanceState)
        return inflater.inflate(R.layout.content_fragment_all_app, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        logger.debug("onDestroy()")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        logger.debug("onResume()")
    }

    private fun refreshAdapter() {
        var adapter: AppListAdapter = appListView!!.adapter as AppListAdapter
        adapter.toggleDisplay()
        // notifyDataSetChanged makes the ListView re-query the adapter so the toggled mode is
        // drawn.
        adapter.notifyDataSetChanged()
    }

    private fun setupAdapter() {
        var view = appListView!!
        // Loading runs only when the ListView has no adapter, so repeated calls do not query the
        // package manager again or replace the adapter.
        if (view.getAdapter() == null) {
            appList = loadInstalledApps()
            var activity = this.getActivity()
            var adapter = AppListAdapter(activity, appList)
            view.adapter = adapter
        }
    }

    private fun setupListeners() {
        // Both MaterialButtons are found in the same layout as lvApps and share this check on the
        // view.
        if (this.getView() != null) {
            appListView!!.setOnItemClickListener(AdapterView.OnItemClickListener { parent, view, position, id -> this.handleItemClick(parent, view, position, id) })

            this.requireView().findViewById<MaterialButton>(R.id.btDisplay).setOnClickListener(View.OnClickListener { refreshAdapter() })

            this.requireView().findViewById<MaterialButton>(R.id.btOrder).setOnClickListener(View.OnClickListener { sortAdapter() })

        }
        setupAdapter()
    }

    private fun sortAdapter() {
        var adapter: AppListAdapter = appListView!!.adapter as AppListAdapter
        // Sorts using the order the adapter itself reports, then redraws the list.
        adapter.sort(adapter.getSortOrder())
        adapter.notifyDataSetChanged()
    }

    fun loadInstalledApps(): ArrayList<PackageInfo> {
        var packages: ArrayList<PackageInfo> = ArrayList<PackageInfo>()
        val packageManager = AppSettingApp.application.getPackageManager()
        // The OR-ed flags make a single query return each PackageInfo with its requested
        // permissions, shared library files and gids filled in; the results are copied into a new
        // ArrayList.
        for (packageInfo in packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS or PackageManager.GET_SHARED_LIBRARY_FILES or PackageManager.GET_GIDS)) {
            packages.add(packageInfo)
        }
        return packages
    }
}
