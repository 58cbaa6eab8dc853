/*
 * Covers AppInfoActivity, which shows one package passed as an intent extra. open builds the
 * activity from a PackageInfo and idles the looper; rows reads label and value pairs from a
 * LinearLayout's children; and dialog fetches the fragment tagged "TAG_DIALOG". The tests check
 * the detail rows, permission groups and libraries, the usage-access prompt, uninstall results,
 * root-only actions backed by TestDevice files, the fallback to the system settings page and the
 * rebuild after a package broadcast. Each test that opens a second activity destroys the first
 * one, because controller holds only the latest.
 */
package cheng.person.appsetting.ui

import android.app.usage.StorageStats
import android.app.usage.StorageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PermissionGroupInfo
import android.content.pm.PermissionInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.os.Process
import android.os.UserHandle
import android.os.storage.StorageManager
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cheng.person.appsetting.HomeActivity
import cheng.person.appsetting.R
import cheng.person.appsetting.TestDevice
import cheng.person.appsetting.ViewIds
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File
import java.text.SimpleDateFormat
import java.util.UUID

/** Test shadow: the storage stats service refuses an app without usage access. */
@Implements(StorageStatsManager::class)
class NoUsageAccessStorageStats {
    /**
     * Every stats query throws SecurityException, whatever package or user is asked for.
     */
    @Implementation
    fun queryStatsForPackage(uuid: UUID, packageName: String, user: UserHandle): StorageStats =
        throw SecurityException("usage access needed")
}

@RunWith(RobolectricTestRunner::class)
class AppInfoActivityTest {
    private lateinit var controller: ActivityController<AppInfoActivity>
    private val app get() = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The PackageInfo travels as a parcelable extra, so the activity gets it from the intent, not
     * from the package manager.
     */
    private fun open(info: PackageInfo): AppInfoActivity {
        val intent = Intent(app, AppInfoActivity::class.java).putExtra(AppInfoActivity.EXTRA_APP_INFO, info)
        controller = Robolectric.buildActivity(AppInfoActivity::class.java, intent).setup()
        idle()
        return controller.get()
    }

    /**
     * requireDialog throws if the fragment has no dialog, so a missing dialog fails the test
     * there.
     */
    private fun dialog(activity: AppInfoActivity) =
        (activity.supportFragmentManager.findFragmentByTag("TAG_DIALOG") as DialogFragment).requireDialog()

    /**
     * Each child row gives one pair: the text of its first view id, then the text of its second.
     */
    private fun rows(activity: AppInfoActivity, list: Int, first: Int, second: Int): List<Pair<String, String>> {
        val layout = activity.findViewById<LinearLayout>(list)
        return (0 until layout.childCount).map { layout.getChildAt(it) }
            .map { it.findViewById<TextView>(first).text.toString() to it.findViewById<TextView>(second).text.toString() }
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
    }

    @Test
    fun detailsShowRowsPermissionsAndLibraries() {
        TestDevice.reset()
        // A 1536-byte APK is expected as "1.5KB", because 1536 / 1024 = 1.5.
        val apk = File.createTempFile("base", ".apk").apply { writeBytes(ByteArray(1536)); deleteOnExit() }
        val pm = shadowOf(app.packageManager)
        pm.addPermissionGroupInfo(PermissionGroupInfo().apply { name = "group.CAMERA"; nonLocalizedLabel = "Camera group" })
        pm.addPermissionGroupInfo(PermissionGroupInfo().apply { name = "group.MIC"; nonLocalizedLabel = "Mic group" })
        pm.addPermissionInfo(PermissionInfo().apply { name = "perm.CAMERA"; group = "group.CAMERA"; nonLocalizedLabel = "Take pictures" })
        pm.addPermissionInfo(PermissionInfo().apply { name = "perm.VIDEO"; group = "group.CAMERA"; nonLocalizedLabel = "Record video" })
        pm.addPermissionInfo(PermissionInfo().apply { name = "perm.MIC"; group = "group.MIC"; nonLocalizedLabel = "Record audio" })
        // perm.PLAIN has no group and perm.UNKNOWN is never registered; neither shows up in the
        // expected group rows.
        pm.addPermissionInfo(PermissionInfo().apply { name = "perm.PLAIN"; nonLocalizedLabel = "No group" })
        val info = TestDevice.install("com.example.detail", "Detail", sourceDir = apk.path,
            flags = ApplicationInfo.FLAG_DEBUGGABLE or ApplicationInfo.FLAG_ALLOW_BACKUP, installed = 1_700_000_000_000,
            permissions = arrayOf("perm.CAMERA", "perm.PLAIN", "perm.UNKNOWN", "perm.MIC", "perm.VIDEO"))
        info.lastUpdateTime = 1_710_000_000_000
        info.applicationInfo.apply { uid = 10123; targetSdkVersion = 30; nativeLibraryDir = "/data/app/lib"; sharedLibraryFiles = arrayOf("a.jar", "b.jar") }
        // "Data size" is expected as "2.0KB", which is 2048 / 1024 from dataBytes alone; the 1024
        // cache bytes are not added in.
        val stats = StorageStats().apply { dataBytes = 2048; cacheBytes = 1024 }
        shadowOf(app.getSystemService(StorageStatsManager::class.java))
            .addStorageStats(StorageManager.UUID_DEFAULT, "com.example.detail", Process.myUserHandle(), stats)
        val activity = open(info)

        assertEquals("Detail", activity.findViewById<TextView>(ViewIds.tvAppTitle).text.toString())
        assertEquals("1.0", activity.findViewById<TextView>(ViewIds.tvAppVersion).text.toString())
        // The same pattern formats the expected dates, so they match whatever default locale and
        // time zone the activity uses.
        val date = SimpleDateFormat("MM/dd/yyyy")
        assertEquals(listOf(
            "Package" to "com.example.detail", "Native library dir" to "/data/app/lib", "Source dir" to apk.path,
            "First install" to date.format(1_700_000_000_000), "Last update" to date.format(1_710_000_000_000),
            "APK size" to "1.5KB", "Data size" to "2.0KB", "UID" to "10123", "Debuggable" to "true",
            "Target SDK" to "30", "Allowbackup" to "true"),
            rows(activity, ViewIds.basisList, R.id.tvBaseAttribute, R.id.tvBaseValue))
        val permissions = rows(activity, ViewIds.permissionList, ViewIds.tvPermissionGroup, ViewIds.tvPermissionDesc)
        assertEquals(setOf("Camera group" to "Take pictures\nRecord video", "Mic group" to "Record audio"), permissions.toSet())
        // Every library name is followed by ", ", including the last one.
        assertEquals("a.jar, b.jar, ", activity.findViewById<TextView>(ViewIds.tvShareLib).text.toString())

        val permissionList = activity.findViewById<LinearLayout>(ViewIds.permissionList)
        // Each section header toggles its list: the first click empties it, and the second
        // rebuilds the 2 permission rows and the 11 basis rows.
        activity.findViewById<View>(ViewIds.rlPermissionSection).performClick()
        assertEquals(0, permissionList.childCount)
        activity.findViewById<View>(ViewIds.rlPermissionSection).performClick()
        assertEquals(2, permissionList.childCount)
        val basisList = activity.findViewById<LinearLayout>(ViewIds.basisList)
        activity.findViewById<View>(ViewIds.rlBasisSection).performClick()
        assertEquals(0, basisList.childCount)
        activity.findViewById<View>(ViewIds.rlBasisSection).performClick()
        assertEquals(11, basisList.childCount)
    }

    @Test
    @Config(shadows = [NoUsageAccessStorageStats::class])
    fun missingUsageAccessAsksForIt() {
        TestDevice.reset()
        val activity = open(TestDevice.install("com.example.nousage"))
        // Index 6 is the seventh basis row, "Data size", which shows "No permission" when the
        // stats query throws.
        val dataRow = rows(activity, ViewIds.basisList, R.id.tvBaseAttribute, R.id.tvBaseValue)[6]
        assertEquals("Data size" to "No permission", dataRow)
        // The usage-access dialog is already showing when setup ends, and its positive button
        // opens the usage access settings.
        val grant = dialog(activity).findViewById<Button>(ViewIds.btPositive)
        assertEquals("Grant", grant.text.toString())
        grant.performClick()
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun uninstallReportsThroughTheObserver() {
        TestDevice.reset()
        // Clicks uninstall, then runs the shadow's pending uninstall callbacks so the observer
        // reports, then idles so the result dialog shows.
        fun uninstall(activity: AppInfoActivity) = activity.apply {
            findViewById<Button>(ViewIds.btUninstall).performClick()
            shadowOf(app.packageManager).doPendingUninstallCallbacks()
            idle()
        }
        uninstall(open(TestDevice.install("com.example.gone", "Gone")))
        controller.recreate()
        idle()
        // After recreation the result dialog is still there, and a back press does not close it.
        dialog(controller.get()).onBackPressed()
        assertTrue(dialog(controller.get()).isShowing)
        controller.pause().stop().destroy()
        // The same package is installed again because the first run uninstalled it.
        val activity = uninstall(open(TestDevice.install("com.example.gone", "Gone")))
        assertEquals("Gone uninstall successly", dialog(activity).findViewById<TextView>(ViewIds.tvMessage).text.toString())
        dialog(activity).findViewById<Button>(ViewIds.btPositive).performClick()
        val home = shadowOf(activity).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        // The return to HomeActivity uses FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)

        controller.pause().stop().destroy()
        val missing = TestDevice.install("com.example.missing", "Missing")
        // The package is deleted before the uninstall button is clicked, so the observer reports
        // an internal error.
        shadowOf(app.packageManager).deletePackage("com.example.missing")
        val failed = dialog(uninstall(open(missing)))
        assertEquals("Missing uninstall fail by internal error", failed.findViewById<TextView>(ViewIds.tvMessage).text.toString())
        failed.findViewById<Button>(ViewIds.btPositive).performClick()
        idle()
        // On the failure dialog, the positive button only dismisses it.
        assertFalse(failed.isShowing)
    }

    @Test
    fun rootedDeviceHidesEnablesClearsAndStops() {
        TestDevice.reset(rooted = true)
        val launch = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.root"; name = "Main" } }
        // A launcher activity for the package is registered in the package manager.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launch)
        // The "running" file lists this package, so Stop is expected to be enabled.
        TestDevice.write("running", "com.example.root\n")
        TestDevice.write("data/data/com.example.root/cache.db", "x")
        var activity = open(TestDevice.install("com.example.root"))
        assertEquals(View.GONE, activity.findViewById<View>(ViewIds.tvAlarm).visibility)
        assertTrue(activity.findViewById<Button>(ViewIds.btStop).isEnabled)
        val hide = activity.findViewById<Button>(ViewIds.btHide)
        assertEquals("Hide", hide.text.toString())
        hide.performClick()
        assertEquals("com.example.root\n", TestDevice.read("disabled"))
        activity.findViewById<Button>(ViewIds.btClear).performClick()
        // Clear removes every entry under the package's data directory on the device, leaving it
        // empty.
        assertEquals(0, File(TestDevice.dir, "data/data/com.example.root").list()!!.size)

        controller.pause().stop().destroy()
        // A line with a longer name that starts with the same text comes first, so enabling must
        // remove only the exact matching line.
        TestDevice.write("disabled", "com.example.hidden.extra\ncom.example.hidden\n")
        activity = open(TestDevice.install("com.example.hidden"))
        // com.example.hidden is not listed in "running", so Stop is disabled.
        assertFalse(activity.findViewById<Button>(ViewIds.btStop).isEnabled)
        val enable = activity.findViewById<Button>(ViewIds.btHide)
        assertEquals("Enable", enable.text.toString())
        enable.performClick()
        assertEquals("com.example.hidden.extra\n", TestDevice.read("disabled"))
        assertFalse(enable.isEnabled)
    }

    @Test
    fun deviceWithoutRootOpensTheSettingsPage() {
        TestDevice.reset()
        // Without the rooted marker, a system app gets Hide and Uninstall disabled, while Clear
        // and Stop open the system app details page for its package URI.
        val activity = open(TestDevice.install("com.example.plain", flags = ApplicationInfo.FLAG_SYSTEM))
        assertFalse(activity.findViewById<Button>(ViewIds.btHide).isEnabled)
        assertFalse(activity.findViewById<Button>(ViewIds.btUninstall).isEnabled)
        for (button in listOf(ViewIds.btClear, ViewIds.btStop)) {
            activity.findViewById<Button>(button).performClick()
            val settings = shadowOf(activity).nextStartedActivity
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
            assertEquals(Uri.parse("package:com.example.plain"), settings.data)
        }
        controller.pause().stop().destroy()
        // A system app with FLAG_UPDATED_SYSTEM_APP labels its uninstall button with
        // uninstall_update.
        val updated = open(TestDevice.install("com.example.upd", flags = ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP))
        assertEquals(updated.getString(R.string.uninstall_update), updated.findViewById<Button>(ViewIds.btUninstall).text.toString())
    }

    @Test
    fun packageBroadcastRebuildsTheScreen() {
        TestDevice.reset()
        val activity = open(TestDevice.install("com.example.update"))
        // Installing again with versionName "2.0" changes only the package manager, so the screen
        // changes only once the broadcast arrives.
        TestDevice.install("com.example.update").versionName = "2.0"
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.update")))
        idle()
        assertEquals("2.0", activity.findViewById<TextView>(ViewIds.tvAppVersion).text.toString())
    }
}
