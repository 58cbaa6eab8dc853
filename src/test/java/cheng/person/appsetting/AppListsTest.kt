/*
 * Drives HomeActivity through its drawer and checks the app lists built on AppListAdapter: which
 * packages each section shows, that a tap opens AppInfoActivity for that row, how the display and
 * order buttons change the rows, and that a package-added broadcast reloads the list and keeps its
 * order. Distinct labels and the install times 1000, 3000 and 2000 make each sort order
 * predictable.
 */
package cheng.person.appsetting

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import cheng.person.appsetting.adapter.AppListAdapter
import cheng.person.appsetting.receiver.PackageChangeReceiver
import cheng.person.appsetting.ui.AppInfoActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class AppListsTest {
    private lateinit var controller: ActivityController<HomeActivity>
    private val activity get() = controller.get()
    private val list get() = activity.findViewById<ListView>(R.id.lvApps)

    @Before
    fun setUp() {
        TestDevice.reset()
        TestDevice.install("com.user.zeta", "Zeta", installed = 1000)
        TestDevice.install("com.user.alpha", "Alpha", installed = 3000)
        TestDevice.install("com.sys.core", "Core", sourceDir = "/system/app/core.apk", installed = 2000)
        TestDevice.install("com.sys.updated", "Updated", flags = ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)
        controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // Runs whatever is still queued on the main looper, so the first list is in place before a
        // test reads it.
        idle()
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun show(section: Int) {
        val drawer = activity.findViewById<ListView>(R.id.lv_leftPane)
        // Section 0 is the full list the activity starts on; 1, 2 and 3 open the downloaded,
        // system and hidden lists used below.
        drawer.performItemClick(drawer.adapter.getView(section, null, drawer), section, 0)
        idle()
    }

    private fun names() = (0 until list.adapter.count).map { (list.adapter.getItem(it) as PackageInfo).packageName }

    private fun rowText(position: Int, id: Int) =
        list.adapter.getView(position, null, list).findViewById<TextView>(id).text.toString()

    private fun tapOpensInfo(position: Int) {
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(AppInfoActivity::class.java.name, started.component!!.className)
        val info = started.getParcelableExtra<PackageInfo>(AppInfoActivity.EXTRA_APP_INFO)!!
        assertEquals(names()[position], info.packageName)
    }

    @Test
    fun allAppsListsEveryPackage() {
        // The default section lists every package, the app's own included.
        assertEquals(setOf("cheng.person.appsetting", "com.user.zeta", "com.user.alpha", "com.sys.core", "com.sys.updated"), names().toSet())
        tapOpensInfo(1)
    }

    @Test
    fun downloadedAppsListsPackagesUnderData() {
        show(1)
        assertEquals(setOf("com.user.zeta", "com.user.alpha", "com.sys.updated"), names().toSet())
        tapOpensInfo(0)
    }

    @Test
    fun systemAppsListsSystemAndUpdatedPackages() {
        show(2)
        assertEquals(setOf("com.sys.core", "com.sys.updated"), names().toSet())
        tapOpensInfo(1)
    }

    @Test
    fun hiddenAppsListsDisabledPackages() {
        TestDevice.write("disabled", "com.user.alpha\ncom.sys.core\n")
        show(3)
        // Compared as a list, so the rows keep the order in which the disabled file names the
        // packages.
        assertEquals(listOf("com.user.alpha", "com.sys.core"), names())
        tapOpensInfo(1)
    }

    @Test
    fun displayAndOrderButtonsChangeTheRows() {
        show(2)
        val first = names()[0]
        assertEquals(first, rowText(0, R.id.tvAppAttribute))
        // Switches the row's third text from the package name to the formatted first install date.
        activity.findViewById<TextView>(R.id.btDisplay).performClick()
        val date = cheng.person.appsetting.util.DateFormatter.getInstance()
            .formatDate((list.adapter.getItem(0) as PackageInfo).firstInstallTime)
        assertEquals(date, rowText(0, R.id.tvAppAttribute))
        // The order follows the display, so with dates shown it sorts newest first and
        // com.sys.core, installed at 2000, leads.
        activity.findViewById<TextView>(R.id.btOrder).performClick()
        assertEquals(listOf("com.sys.core", "com.sys.updated"), names())
        activity.findViewById<TextView>(R.id.btDisplay).performClick()
        activity.findViewById<TextView>(R.id.btOrder).performClick()
        // Back on package names the order sorts by label, Core before Updated.
        assertEquals(listOf("Core", "Updated"), (0 until 2).map { rowText(it, R.id.tvAppTitle) })
    }

    @Test
    fun receiverRefreshesSortedListAndIgnoresOtherActions() {
        // Sorts the full list by label, which marks the adapter as sorted.
        activity.findViewById<TextView>(R.id.btOrder).performClick()
        TestDevice.install("com.user.beta", "Beta")
        val app = RuntimeEnvironment.getApplication()
        PackageChangeReceiver().onReceive(app, Intent("com.example.OTHER"))
        // An unrelated action leaves the five rows as they were, without Beta.
        assertEquals(5, list.adapter.count)
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.user.beta")))
        idle()
        // After delivery the reloaded list holds six rows and is sorted again by label, ignoring
        // case, so App Setting falls between Alpha and Beta.
        assertEquals(listOf("Alpha", "App Setting", "Beta", "Core", "Updated", "Zeta"), (0 until 6).map { rowText(it, R.id.tvAppTitle) })
        assertEquals(true, (list.adapter as AppListAdapter).needsSort())
    }
}
