/*
 * Lists the device's system packages in a ListView with select-all and invert-selection buttons,
 * and opens AppInfoActivity for a tapped package. onCreateView inflates the layout, and then
 * onActivityCreated calls setupViews. setupViews wires the listeners and, through populateList,
 * builds an AppListAdapter from getSystemPackages once. refreshList later reloads the packages
 * into that same adapter. The listeners and refreshList each find the adapter again through the
 * ListView and cast it to AppListAdapter, so they depend on populateList having run first.
 */
package app.list

import android.content.Intent
import android.content.pm.ApplicationInfo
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
import cheng.person.appsetting.AppSettingApp
import cheng.person.appsetting.R
import cheng.person.appsetting.ViewIds
import cheng.person.appsetting.data.DataParameter.ContentFragment
import cheng.person.appsetting.ui.AppInfoActivity
import com.google.android.material.button.MaterialButton
import cheng.person.appsetting.util.TagLogger

class AppListFragment : Fragment() {
    companion object {
        /**
         * Created on first access and then reused for the life of the process, so every caller
         * shares one fragment and its arguments. The bundle stores TYPE_CONTENT_DOWNLOAD under the
         * key propertyType.
         */
        val instance: AppListFragment by lazy {
            val fragment = AppListFragment()
            fragment.logger.debug("instance() new instance:$fragment")
            val bundle = Bundle()
            bundle.putSerializable("propertyType", ContentFragment.TYPE_CONTENT_DOWNLOAD)
            fragment.arguments = bundle
            fragment
        }
    }

    /** 全选按钮的监听器*/
    private val selectAllListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            val lvApps: ListView = requireView().findViewById(ViewIds.lvApps)
            val adapter = lvApps.adapter as AppListAdapter
            // Passes the adapter's full package list as the new selection, then redraws the rows.
            adapter.setSelection(adapter.packages)
            adapter.notifyDataSetChanged()
        }
    }

    /** 反选按钮的监听器*/
    private val invertSelectionListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            val lvApps: ListView = requireView().findViewById(ViewIds.lvApps)
            val adapter = lvApps.adapter as AppListAdapter
            // Hands the currently selected packages to invertSelection, then redraws the rows.
            adapter.invertSelection(adapter.selectedPackages)
            adapter.notifyDataSetChanged()
        }
    }

    /** 列表子项点击监听器*/
    private val itemClickListener: AdapterView.OnItemClickListener = object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            logger.debug("onItemClick()")
            val lvApps: ListView = requireView().findViewById(ViewIds.lvApps)
            val adapter = lvApps.adapter as AppListAdapter
            // The ListView position indexes straight into the adapter's package list. The chosen
            // PackageInfo goes to AppInfoActivity as an intent extra under EXTRA_APP_INFO.
            val info = adapter.getPackages()[position]
            // Does nothing when the fragment is not attached and has no context.
            context?.let {
                val intent = Intent()
                intent.putExtra(AppInfoActivity.EXTRA_APP_INFO, info)
                intent.setClass(it, AppInfoActivity::class.java)
                it.startActivity(intent)
            }
        }
    }

    val logger: TagLogger = TagLogger.create(AppListFragment::class.java)

    /** 获取系统应用列表*/
    @Suppress("DEPRECATION")
    private fun getSystemPackages(): ArrayList<PackageInfo> {
        val systemPackages = ArrayList<PackageInfo>()
        val packageManager = AppSettingApp.application.packageManager
        // From Android P (API 28) on, signing data is requested with GET_SIGNING_CERTIFICATES;
        // before that it uses the deprecated GET_SIGNATURES, hence the suppression. Permissions,
        // shared library files and gids are loaded too.
        val flags =
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) PackageManager.GET_SIGNING_CERTIFICATES else PackageManager.GET_SIGNATURES) or
                    PackageManager.GET_PERMISSIONS or
                    PackageManager.GET_SHARED_LIBRARY_FILES or
                    PackageManager.GET_GIDS
        val installedPackages: List<PackageInfo> = packageManager.getInstalledPackages(flags)
        for (pkg in installedPackages) {
            val applicationInfo = pkg.applicationInfo
            // A package counts as a system package if its APK path starts with /system, or if it
            // carries FLAG_UPDATED_SYSTEM_APP, which marks a built-in app that has been updated
            // and may therefore live outside /system.
            if ((applicationInfo.publicSourceDir.startsWith("/system")) || (pkg.applicationInfo.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP > 0)
            ) {
                systemPackages.add(pkg)
            }
        }
        return systemPackages
    }

    private fun setupViews() {
        if (view != null) {
            val lvApps: ListView = requireView().findViewById(ViewIds.lvApps)
            lvApps.onItemClickListener = itemClickListener
            val btnSelectAll: MaterialButton = requireView().findViewById(ViewIds.btnSelectAll)
            btnSelectAll.setOnClickListener(selectAllListener)
            val btnInvertSelection: MaterialButton = requireView().findViewById(ViewIds.btnInvertSelection)
            btnInvertSelection.setOnClickListener(invertSelectionListener)
        }
        populateList()
    }

    private fun populateList() {
        logger.debug("setListFromPM()")
        val lvApps: ListView = requireView().findViewById(ViewIds.lvApps)
        //prevent new generation of listview, if exists already
        if (lvApps.adapter == null) {
            val systemPackages = getSystemPackages()
            val adapter = AppListAdapter(activity, systemPackages)
            lvApps.adapter = adapter
        }
    }

    /**
     * Refresh the list by updating the list of items.
     */
    fun refreshList() {
        // The packages are queried before the view check, so the query still runs when no view
        // exists and its result is then dropped.
        val systemPackages = getSystemPackages()
        val listView: ListView? = view?.findViewById(ViewIds.lvApps)
        //Refresh only if list exists.
        if (listView != null) {
            logger.debug("refreshListView() lvApps is not null")
            val adapter = listView.adapter as AppListAdapter
            // setList swaps the data inside the existing adapter, so the ListView keeps its
            // adapter rather than getting a new one as in populateList.
            adapter.setList(systemPackages)
            if (adapter.isSelectAll) {
                //inverse the selection if previously all items were selected
                adapter.invertSelection(adapter.packages)
            }
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Runs after onCreateView, so the requireView calls in setupViews and populateList find the
     * inflated layout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupViews()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        super.onCreate(savedInstanceState)
        logger.debug("onCreateView()")
        logger.debug("onCreateView() this:$this")
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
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
}
