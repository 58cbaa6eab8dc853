/*
 * Shows the details of one installed package, passed in as a PackageInfo extra, and offers
 * uninstall, hide or enable, stop and clear actions on it. onCreate stores the PackageInfo first,
 * then initViews builds the whole layout from it: the header, action buttons whose state depends
 * on system flags, root access and running state, and the basic info, permission and shared
 * library sections. Click listeners read the current package back through the companion helpers,
 * call PackageController or system intents, and then refresh the part of the screen they affect. A
 * package broadcast receiver, registered in onCreate and unregistered in onDestroy, swaps in a
 * fresh PackageInfo for the same package and runs initViews again.
 */
package cheng.person.appsetting.ui

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.IPackageDeleteObserver
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.provider.Settings
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import cheng.person.appsetting.AppSettingApp
import cheng.person.appsetting.HomeActivity
import cheng.person.appsetting.R
import cheng.person.appsetting.ViewIds
import cheng.person.appsetting.adapter.PermissionGroupAdapter
import cheng.person.appsetting.data.InfoRow
import cheng.person.appsetting.ui.dialog.MessageDialogFragment
import cheng.person.appsetting.ui.dialog.MessageDialogFragment.ConfirmListener
import cheng.person.appsetting.util.DateFormatter
import cheng.person.appsetting.util.TagLogger
import cheng.person.appsetting.util.Util
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import java.io.File
import java.util.LinkedList

class AppInfoActivity : AppCompatActivity() {

    /**
     * Set from the intent extra in onCreate before any view is built, and replaced only by
     * changePackageInfo when a broadcast names the same package.
     */
    private lateinit var packageInfo: PackageInfo
    private var packageReceiver: BroadcastReceiver? = null
    /**
     * Recomputed on every read from the current packageInfo, so after an update broadcast it
     * follows the new label.
     */
    val appName: String? get() = packageInfo.applicationInfo.loadLabel(packageManager).toString()
    /**
     * Rebuilt on each populatePermissionList call that gets a non-null group map; the permission
     * expand listener relies on it being set whenever the permission list has children.
     */
    var permissionAdapter: PermissionGroupAdapter? = null
        private set
    /**
     * Shared controller for disable, enable, clear and the package queries; it is handed this
     * activity through setActivity in onCreate.
     */
    private val appManager = PackageController<AppInfoActivity>()

    /**
     * Any child in the list counts as expanded, so a tap collapses it. Otherwise the list is
     * rebuilt, and populatePermissionList switches the icon only when there are groups to show.
     */
    private val expandPermissionListener = View.OnClickListener {
        val layout = findViewById<LinearLayout>(ViewIds.permissionList)
        if (layout.childCount > 0) {
            // The !! holds because children are only ever added by populatePermissionList after it
            // assigns the adapter.
            this.permissionAdapter!!.collapse()
            findViewById<LinearLayout>(ViewIds.permissionList).removeAllViews()
            findViewById<ImageView>(ViewIds.ivExtend).setImageResource(R.drawable.ic_expander_open)
        } else {
            refreshPermissionList(this@AppInfoActivity)
        }
    }

    /**
     * Toggles on the row count: with two or more rows shown it clears them and shows the open
     * icon; with zero or one it appends the rows from buildBaseInfoList again.
     */
    private val expandBasisListener = View.OnClickListener {
        val layout = findViewById<LinearLayout>(ViewIds.basisList)!!
        if (layout.childCount > 1) {
            findViewById<LinearLayout>(ViewIds.basisList)!!.removeAllViews()
            findViewById<ImageView>(ViewIds.ivBasisExtend).setImageResource(R.drawable.ic_expander_open)
        } else {
            refreshBasisList(this@AppInfoActivity)
            findViewById<ImageView>(ViewIds.ivBasisExtend).setImageResource(R.drawable.ic_expander_close)
        }
    }

    /**
     * Tries a direct delete through PackageManager.deletePackage, whose result arrives later in
     * PackageDeleteObserver; the permission check on the first line is only logged.
     */
    private val uninstallListener = View.OnClickListener {
        logger.debug("uninstallClickListener() delete per:" + this@AppInfoActivity.checkCallingOrSelfPermission("android.permission.DELETE_PACKAGES"))

        try {
            val packageName = getPackageInfo(this@AppInfoActivity).packageName
            val deleteObserver = PackageDeleteObserver()
            packageManager.deletePackage(packageName, deleteObserver, 1)
        } catch (e: SecurityException) {
            // Without the delete permission, hand over to the system uninstaller
            logger.errorWithThrowable("SecurityException, Can't delete by PM. Launch uninstaller", e)
            // The system uninstall screen is started, and this activity finishes 3000 ms later
            // whatever the user chooses there, since no result is read back.
            val intent = Intent()
            val uri = Uri.parse("package:" + getPackageInfo(this@AppInfoActivity).packageName)
            intent.action = Intent.ACTION_DELETE
            intent.data = uri
            intent.flags = Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
            startActivity(intent)
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    finish()
                }
            }, 3000)
        }
    }

    /**
     * Disables the package through the controller, then recomputes the button from the stored
     * packageInfo through setHideButtonState, so its text and listener follow the controller's
     * view of the package.
     */
    private val hideListener = View.OnClickListener {
        val controller = getAppManager(this@AppInfoActivity)
        val packageName = getPackageInfo(this@AppInfoActivity).packageName
        controller.disablePackage(packageName)
        // Click callbacks already run on the main thread, so runOnUiThread executes this runnable
        // at once.
        runOnUiThread(object : Runnable {
            override fun run() {
                val info = getPackageInfo(this@AppInfoActivity)
                val button = findViewById<MaterialButton>(ViewIds.btHide)
                refreshHideButton(this@AppInfoActivity, info, button)
            }
        })
    }

    /**
     * Counterpart of hideListener: it enables the package and recomputes the same button.
     */
    private val enableListener = View.OnClickListener {
        val controller = getAppManager(this@AppInfoActivity)
        val packageName = getPackageInfo(this@AppInfoActivity).packageName
        controller.enablePackage(packageName)
        runOnUiThread(object : Runnable {
            override fun run() {
                val info = getPackageInfo(this@AppInfoActivity)
                val button = findViewById<MaterialButton>(ViewIds.btHide)
                refreshHideButton(this@AppInfoActivity, info, button)
            }
        })
    }

    /**
     * Wired only on rooted devices. After clearing, the old rows are removed before the rebuild
     * because populateBasisList appends rather than replaces.
     */
    private val clearBasisListener = View.OnClickListener {
        val controller = getAppManager(this@AppInfoActivity)
        val packageName = getPackageInfo(this@AppInfoActivity).packageName
        controller.clearPackage(packageName)
        runOnUiThread(object : Runnable {
            override fun run() {
                findViewById<LinearLayout>(ViewIds.basisList)!!.removeAllViews()
                refreshBasisList(this@AppInfoActivity)
            }
        })
    }

    /**
     * Opens the system app details screen for this package; without root, both the clear and stop
     * buttons use it.
     */
    private val appSettingsListener = View.OnClickListener {
        val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.data = Uri.parse("package:" + getPackageInfo(this@AppInfoActivity).packageName)
        startActivity(intent)
    }

    /**
     * Kills every running process whose name equals the package name, ignoring case, so a process
     * named with a suffix such as "pkg:remote" does not match. The button state is then recomputed
     * through setStopButtonState.
     */
    private val stopListener = View.OnClickListener {
        val systemService = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (info in systemService.runningAppProcesses) {
            if (info.processName.equals(getPackageInfo(this@AppInfoActivity).packageName, ignoreCase = true)) {
                android.os.Process.killProcess(info.pid)
            }
        }
        val info = getPackageInfo(this@AppInfoActivity)
        val button = findViewById<MaterialButton>(ViewIds.btStop)
        refreshStopButton(this@AppInfoActivity, info, button)
    }

    /**
     * Used by the exit dialog: CLEAR_TOP brings back an existing HomeActivity in the task and
     * drops whatever sits above it, then this activity finishes.
     */
    private val homeListener = object : ConfirmListener {
        override fun onConfirm() {
            val intent = Intent(this@AppInfoActivity, HomeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        }
    }

    /**
     * The usage access settings action exists only from API 21, so on older devices confirming
     * does nothing.
     */
    private val usageAccessListener = object : ConfirmListener {
        override fun onConfirm() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
            }
        }
    }

    /**
     * Not cancelable, so the dialog can only be left through its positive button, which leads
     * home.
     */
    fun showExitDialog(message: String?, title: String?) {
        val dialog = MessageDialogFragment()
        dialog.setTitle(title)
        dialog.setListener(homeListener)
        dialog.setPositiveText(getString(R.string.button_ok))
        dialog.setMessage(message)
        dialog.setCancelable(false)
        showDialog(dialog)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The extra must hold a PackageInfo; a missing extra or any other type makes this cast
        // throw.
        packageInfo = intent.getParcelableExtra<Parcelable>(EXTRA_APP_INFO) as PackageInfo

        // Must follow the assignment above, because initViews reads the lateinit packageInfo.
        this.initViews()

        registerPackageReceiver()

        appManager.setActivity(this)
    }

    protected override fun onDestroy() {
        super.onDestroy()
        // Pairs with registerPackageReceiver in onCreate.
        this.unregisterReceiver(this.packageReceiver)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        AppInfoActivity.logger.debug("onOptionsItemSelected() ")
        return super.onOptionsItemSelected(item)
    }


    protected override fun onPause() {
        super.onPause()

    }


    protected override fun onResume() {
        super.onResume()
        // initViews already built these rows in onCreate, so they are cleared first to avoid
        // duplicates; rebuilding on each resume re-reads the apk file size and calls
        // Util.setApkDataSize again.
        runOnUiThread(object : Runnable {
            override fun run() {
                val layout = this@AppInfoActivity.findViewById<LinearLayout>(ViewIds.basisList)!!
                layout.removeAllViews()
                refreshBasisList(this@AppInfoActivity)
            }
        })
    }

    protected override fun onStart() {
        super.onStart()
    }

    protected override fun onStop() {
        super.onStop()

    }

    override fun onSupportNavigateUp(): Boolean {
        AppInfoActivity.logger.debug("onSupportNavigateUp() ")
        onBackPressed()
        return true
    }

    /**
     * Ignores broadcasts for other packages. For the shown package it stores the new info and
     * rebuilds the whole screen through initViews, including setContentView, so all listeners and
     * sections are set up again.
     */
    private fun changePackageInfo(packageInfo: PackageInfo) {
        AppInfoActivity.logger.debug("chagnePackageInfo() packageInfo.packageName:" + packageInfo.packageName)
        AppInfoActivity.logger.debug("chagnePackageInfo() this.packageInfo.packageName:" + this.packageInfo.packageName)
        if (this.packageInfo.packageName == packageInfo.packageName) {
            this.packageInfo = packageInfo
            this.initViews()
        }
    }

    /**
     * Keeps at most one dialog under the tag: an existing one is removed in the same transaction
     * that shows the new one. Returns false when show throws IllegalStateException, which fragment
     * transactions do once the activity state has been saved.
     */
    private fun showDialog(dialog: DialogFragment): Boolean {
        AppInfoActivity.logger.info("changeDialog()")
        var changed = false
        val fragment = supportFragmentManager.findFragmentByTag("TAG_DIALOG")
        val transaction = supportFragmentManager.beginTransaction()
        if (null != fragment) {
            transaction.remove(fragment)
        }
        try {
            dialog.show(transaction, "TAG_DIALOG")
            changed = true
        } catch (e: IllegalStateException) {
            AppInfoActivity.logger.errorWithThrowable("changeDialog() can't show fragment-3", e)
        }

        return changed
    }

    /**
     * Builds label and value pairs in display order. The data size row holds only the data
     * directory path here; populateBasisList later finds that row by its label and lets
     * Util.setApkDataSize fill in the size.
     */
    private fun buildBaseInfoList(): LinkedList<InfoRow> {
        val rows = LinkedList<InfoRow>()
        var r = InfoRow()
        r.label = this.getString(R.string.attr_package)
        r.value = packageInfo.packageName
        rows.add(r)

        val nativeLibraryDir = packageInfo.applicationInfo.nativeLibraryDir
        r = InfoRow()
        r.label = this.getString(R.string.attr_native_lib)
        r.value = nativeLibraryDir
        rows.add(r)

        val apkDir = packageInfo.applicationInfo.sourceDir
        r = InfoRow()
        r.label = this.getString(R.string.attr_source_dir)
        r.value = apkDir
        rows.add(r)

        val formatter = DateFormatter.getInstance()
        var date = formatter.formatDate(packageInfo.firstInstallTime)
        r = InfoRow()
        r.label = this.getString(R.string.attr_install_first)
        r.value = date
        rows.add(r)

        date = formatter.formatDate(packageInfo.lastUpdateTime)
        r = InfoRow()
        r.label = this.getString(R.string.attr_install_update)
        r.value = date
        rows.add(r)

        // File.length returns 0 when the apk path cannot be read, so the size row then shows a
        // formatted zero.
        val sz = File(apkDir).length()
        r = InfoRow()
        r.label = this.getString(R.string.attr_app_size)
        r.value = Util.formatSize(sz)
        rows.add(r)

        val dataDir = packageInfo.applicationInfo.dataDir
        AppInfoActivity.logger.debug("getBaseInfoList() dataDir:" + dataDir)
        r = InfoRow()
        r.label = this.getString(R.string.attr_data_size)
        r.value = dataDir
        rows.add(r)

        val uid = packageInfo.applicationInfo.uid
        r = InfoRow()
        r.label = this.getString(R.string.attr_uid)
        r.value = "$uid"
        rows.add(r)

        // Example: flags with the FLAG_DEBUGGABLE bit set give a non-zero mask, and the row reads
        // "true".
        val debugFlag = packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE
        val isDebuggable = debugFlag != 0
        r = InfoRow()
        r.label = this.getString(R.string.attr_debugable)
        r.value = "$isDebuggable"
        rows.add(r)

        val targetSDKVersion = packageInfo.applicationInfo.targetSdkVersion
        r = InfoRow()
        r.label = this.getString(R.string.attr_target)
        r.value = "$targetSDKVersion"
        rows.add(r)

        val allowBackupFlag = packageInfo.applicationInfo.flags

        // Kotlin infix calls bind tighter than !=, so this evaluates as (flags and
        // FLAG_ALLOW_BACKUP) != 0.
        val isAllowBackup = allowBackupFlag and ApplicationInfo.FLAG_ALLOW_BACKUP != 0
        r = InfoRow()
        r.label = "Allowbackup"
        r.value = "$isAllowBackup"
        rows.add(r)
        return rows
    }

    /**
     * Rebuilds everything from this.packageInfo. Root access is checked once up front and decides
     * which listeners the clear and stop buttons get.
     */
    private fun initViews() {
        AppInfoActivity.logger.debug("init()")
        val isRoot = Util.isRootPhone()

        val packageInfo = this.packageInfo
        // setContentView replaces any previous layout, so every call starts from empty sections.
        this.setContentView(R.layout.app_info_activity)
        this.setSupportActionBar(this.findViewById<MaterialToolbar>(ViewIds.tb))
        val actionBar = this.supportActionBar
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }

        val packageManager = this.packageManager
        this.findViewById<TextView>(ViewIds.tvAppTitle).text = packageInfo.applicationInfo.loadLabel(packageManager).toString()
        this.findViewById<ImageView>(ViewIds.ivLogo).setImageDrawable(packageInfo.applicationInfo?.loadIcon(packageManager))
        val tvAppVersion = this.findViewById<TextView>(ViewIds.tvAppVersion)
        tvAppVersion.text = packageInfo.versionName.toString()
        val tvAppVersionCode = this.findViewById<TextView>(ViewIds.tvAppVersionCode)
        tvAppVersionCode.text = packageInfo.versionCode.toString()
        val btUninstall = this.findViewById<MaterialButton>(ViewIds.btUninstall)

        // Changes the button only for system apps; other apps keep the layout's default state.
        this.setUninstallButtonState(packageInfo, btUninstall)
        this.findViewById<MaterialButton>(ViewIds.btUninstall).setOnClickListener(uninstallListener)

        val btHide = this.findViewById<MaterialButton>(ViewIds.btHide)
        this.setHideButtonState(packageInfo, btHide)

        val btStop: Button
        val btStop2: Button

        // With root, clear runs the controller, the alarm text is hidden, and stop is enabled only
        // as setStopButtonState decides. Without root, clear and stop both open the system app
        // details, and the hide button is disabled here after setHideButtonState has already run.
        if (isRoot) {
            this.findViewById<Button>(ViewIds.btClear).setOnClickListener(clearBasisListener)
            this.findViewById<TextView>(ViewIds.tvAlarm).visibility = View.GONE

            btStop2 = this.findViewById<MaterialButton>(ViewIds.btStop)
            // The listener is attached whatever the state, so a disabled button simply ignores
            // taps.
            this.setStopButtonState(packageInfo, btStop2)
            this.findViewById<MaterialButton>(ViewIds.btStop).setOnClickListener(stopListener)
        } else {
            this.findViewById<Button>(ViewIds.btClear).setOnClickListener(appSettingsListener)
            btStop2 = this.findViewById<MaterialButton>(ViewIds.btHide)
            btStop2.setEnabled(false)
            btStop = this.findViewById<MaterialButton>(ViewIds.btStop)
            btStop.setEnabled(true)
            this.findViewById<MaterialButton>(ViewIds.btStop).setOnClickListener(appSettingsListener)
        }

        this.findViewById<RelativeLayout>(ViewIds.rlPermissionSection).setOnClickListener(expandPermissionListener)
        this.findViewById<RelativeLayout>(ViewIds.rlBasisSection).setOnClickListener(expandBasisListener)
        // The sections are filled after their header listeners are attached.
        this.populateBasisList()
        this.populatePermissionList()
        this.showSharedLibraries()
    }

    /**
     * Appends one inflated row per InfoRow to the basis layout without clearing it, so callers
     * that rebuild must remove the old rows first.
     */
    private fun populateBasisList() {
        val list = buildBaseInfoList()
        val inflater = LayoutInflater.from(this)
        for (r in list) {
            // Inflated without a parent, so the row root's layout attributes are not applied and
            // the LinearLayout's default params are used on addView.
            val view = inflater.inflate(R.layout.app_base_listview_row, null)
            val tvAttribute = view.findViewById<TextView>(R.id.tvBaseAttribute)
            val tvValue = view.findViewById<TextView>(R.id.tvBaseValue)
            tvAttribute.typeface = Util.getBoldTypeface(this)
            tvAttribute.text = r.label
            tvValue.text = r.value
            // The data row is found by its label text. If Util.setApkDataSize reports that usage
            // stats access is missing, the grant dialog is shown.
            if (r.label.equals(this.getString(R.string.attr_data_size), ignoreCase = true)) {
                if (Util.setApkDataSize(packageInfo.packageName, tvValue, this.findViewById<Button>(ViewIds.btClear), r.value) === Util.APPInfoStatus.NEED_USAGE_STATS_PERMISSION) {
                    this.showPermissionRequestDialog(this.getString(R.string.permission_request_title), this.getString(R.string.permission_request_content), this.getString(R.string.button_grant))
                }
            }

            this.findViewById<LinearLayout>(ViewIds.basisList).addView(view)
        }

    }

    /**
     * A null map from getPermissionsByGroup leaves the list and adapter as they were. Otherwise
     * the adapter is rebuilt from the map's groups, the list is cleared and one panel per group is
     * added; the close icon is set only when the map has at least one entry.
     */
    private fun populatePermissionList() {
        val result = appManager.getPermissionsByGroup(this, packageInfo)
        if (result != null) {
            this.permissionAdapter = PermissionGroupAdapter(this, result.values)
            val permissionList = findViewById<LinearLayout>(ViewIds.permissionList)
            permissionList.removeAllViews()
            if (result.size > 0) {
                this.findViewById<ImageView>(ViewIds.ivExtend).setImageResource(R.drawable.ic_expander_close)
            }

            var i = 0
            val j = this.permissionAdapter!!.count
            while (i < j) {
                val panel: View = this.permissionAdapter!!.getView(i, null, null)
                // Makes the panel clickable with an action that does nothing.
                panel.setOnClickListener(NoOpClickListener)
                // Every caller here runs on the main thread, so each panel is added at once and in
                // adapter order.
                runOnUiThread(object : Runnable {
                    override fun run() {
                        panel.visibility = View.VISIBLE
                        this@AppInfoActivity.findViewById<LinearLayout>(ViewIds.permissionList).addView(panel)
                    }
                })
                ++i
            }
        }

    }

    /**
     * Joins the shared library paths, each followed by ", "; for ["a.jar", "b.jar"] the text is
     * "a.jar, b.jar, ". A null array leaves the view's text as the layout set it.
     */
    private fun showSharedLibraries() {
        val shareLibraryFiles = packageInfo.applicationInfo.sharedLibraryFiles
        if (null != shareLibraryFiles) {
            val s = shareLibraryFiles.size
            var showStr = ""
            for (i in 0 until s) {
                showStr += shareLibraryFiles[i]
                showStr += ", "
            }
            this.findViewById<TextView>(ViewIds.tvShareLib).text = showStr
        }
    }

    /**
     * Package broadcasts carry a package: URI, so the filter needs the package data scheme to
     * match them at all.
     */
    private fun registerPackageReceiver() {
        this.packageReceiver = PackageAppInfoChangeReceiver()
        val filter = IntentFilter()
        filter.addAction("android.intent.action.PACKAGE_ADDED")
        filter.addAction("android.intent.action.PACKAGE_REMOVED")
        filter.addAction("android.intent.action.PACKAGE_REPLACED")
        filter.addDataScheme("package")
        this.registerReceiver(this.packageReceiver, filter)
    }

    /**
     * Three outcomes: launcher activities present give an enabled Hide button; no launcher
     * activities and a disabled package give an enabled Enable button; no launcher activities and
     * a package that is not disabled leave the button disabled, with whatever listener it had.
     */
    private fun setHideButtonState(packageInfo: PackageInfo, btHide: Button) {
        AppInfoActivity.logger.info("setHideButtonText() packageName:" + packageInfo.packageName)
        var listener:  View.OnClickListener
        btHide.isEnabled = false
        if (!this.appManager.getLauncherActivities(this, packageInfo).isEmpty()) {
            btHide.isEnabled = true
            btHide.setText(R.string.bt_hide)
            listener = hideListener
        } else {
            val app = this.appManager
            val packageName = packageInfo.packageName
            if (!app.isDisabledPackage(packageName)) {
                btHide.isEnabled = false
                return
            }
            btHide.isEnabled = true
            btHide.setText(R.string.bt_enable)
            listener = enableListener
        }
        btHide.setOnClickListener(listener)
    }

    /**
     * Enabled only when the package is running and either the device is rooted or the package is
     * this app itself; any exception from the checks leaves it disabled.
     */
    private fun setStopButtonState(packageInfo: PackageInfo, button: Button) {
        try {
            val packageName = packageInfo.packageName
            val app = this.appManager
            if (app.isRunningPackage(packageName)) {
                if (Util.isRootPhone()) {
                    button.isEnabled = true
                    return
                }

                if (packageInfo.packageName == this.application.packageName) {
                    button.isEnabled = true
                    return
                }
            }
            button.isEnabled = false
        } catch (e: Exception) {
            AppInfoActivity.logger.warnWithThrowable("setStopButtonStatus() error:", e)
            button.isEnabled = false
        }

    }

    /**
     * FLAG_UPDATED_SYSTEM_APP is tested first because an updated system app also carries
     * FLAG_SYSTEM.
     */
    private fun setUninstallButtonState(packageInfo: PackageInfo, uninstallButton: Button) {
        val flags = packageInfo.applicationInfo.flags
        // An updated system app can drop its update; a plain system app cannot be uninstalled
        if (flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP > 0) {
            uninstallButton.isEnabled = true
            uninstallButton.setText(R.string.uninstall_update)
        } else if (flags and ApplicationInfo.FLAG_SYSTEM > 0) {
            uninstallButton.isEnabled = false
        }
    }

    /**
     * Cancelable, unlike the exit dialog; confirming opens the usage access settings.
     */
    private fun showPermissionRequestDialog(message: String, title: String, positiveText: String?) {
        val dialog = MessageDialogFragment()
        dialog.setTitle(title)
        dialog.setPositiveText(positiveText)
        dialog.setListener(usageAccessListener)
        dialog.setMessage(message)
        dialog.setCancelable(true)
        showDialog(dialog)
    }

    /**
     * No listener is set, so the dialog only offers OK.
     */
    private fun showInfoDialog(message: String, title: String) {
        val messageDialogFragment = MessageDialogFragment()
        messageDialogFragment.setTitle(title)
        messageDialogFragment.setMessage(message)
        messageDialogFragment.setPositiveText(getString(R.string.button_ok))
        messageDialogFragment.setCancelable(true)
        showDialog(messageDialogFragment)
    }

    /**
     * An inner class so it can reach this activity; registered in onCreate.
     */
    inner class PackageAppInfoChangeReceiver : BroadcastReceiver() {
        private fun handlePackageEvent(intent: Intent) {
            try {
                val app = AppSettingApp.application
                val pm = app.packageManager

                // The filter only matches intents with package: data, so data is present; its
                // scheme-specific part is the package name.
                val schemeSpecificPart = intent.data!!.schemeSpecificPart
                if (schemeSpecificPart != null) {
                    // For a removed package this lookup throws NameNotFoundException, which is
                    // caught and printed, so the screen stays as it was.
                    val packageInfo = pm.getPackageInfo(schemeSpecificPart, PackageManager.GET_ACTIVITIES)
                    refreshPackageInfo(this@AppInfoActivity, packageInfo)
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

        }

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            AppInfoActivity.logger.debug("onReceive() action = $action")
            // Only the four package actions are handled; any other is logged as unhandled.
            if ("android.intent.action.PACKAGE_ADDED" != action && "android.intent.action.PACKAGE_CHANGED" != action && "android.intent.action.PACKAGE_REMOVED" != action && "android.intent.action.PACKAGE_REPLACED" != action) {
                AppInfoActivity.logger.warn("onReceive() Unhandled action = $action")
            } else {
                handlePackageEvent(intent)
            }

        }
    }

    /**
     * Receives the result of deletePackage. Codes are matched as the log lines name them: -2 is a
     * policy manager refusal, -1 an internal error, 1 success, and anything else a generic
     * failure.
     */
    private inner class PackageDeleteObserver : IPackageDeleteObserver.Stub() {
        override fun packageDeleted(packageName: String, returnCode: Int) {
            when (returnCode) {
                -2 -> {
                    showMessage(this@AppInfoActivity, "Uninstall", "$appName uninstall fail by policy manager")
                    AppInfoActivity.logger.info("DeleteObserver package $packageName DELETE_FAILED_DEVICE_POLICY_MANAGER")
                    return
                }
                -1 -> {
                    showMessage(this@AppInfoActivity, "Uninstall", "$appName uninstall fail by internal error")
                    AppInfoActivity.logger.info("DeleteObserver package $packageName DELETE_FAILED_INTERNAL_ERROR")
                    return
                }
                1 -> {
                    // Success shows the non-cancelable exit dialog, whose confirm returns to
                    // HomeActivity.
                    this@AppInfoActivity.showExitDialog("Uninstall", "$appName uninstall successly")
                    AppInfoActivity.logger.info("DeleteObserver package $packageName DELETE_SUCCEEDED")
                    return
                }
                else -> {
                    showMessage(this@AppInfoActivity, "Uninstall", "$appName uninstall fail")
                    AppInfoActivity.logger.error("DeleteObserver failed ($returnCode) for pkg=$packageName")
                    return
                }
            }
        }
    }

    /**
     * Static forwarders to private members, used by the listeners and inner classes above.
     */
    companion object {
        @JvmField
        var EXTRA_APP_INFO = "AppInfoActivity.extra.app_info"
        private val logger = TagLogger.create(AppInfoActivity::class.java)

        fun refreshPackageInfo(activity: AppInfoActivity, packageInfo: PackageInfo) {
            activity.changePackageInfo(packageInfo)
        }

        fun getPackageInfo(activity: AppInfoActivity): PackageInfo {
            return activity.packageInfo
        }

        fun getAppManager(activity: AppInfoActivity): PackageController<AppInfoActivity> {
            return activity.appManager
        }

        fun refreshBasisList(activity: AppInfoActivity) {
            activity.populateBasisList()
        }

        fun refreshPermissionList(activity: AppInfoActivity) {
            activity.populatePermissionList()
        }

        fun refreshHideButton(activity: AppInfoActivity, packageInfo: PackageInfo, button: Button) {
            activity.setHideButtonState(packageInfo, button)
        }

        fun refreshStopButton(activity: AppInfoActivity, packageInfo: PackageInfo, button: Button) {
            activity.setStopButtonState(packageInfo, button)
        }

        fun showMessage(activity: AppInfoActivity, message: String, title: String) {
            activity.showInfoDialog(message, title)
        }
    }
}
