/*
 * Drives HomeActivity through each list fragment and checks which packages each one shows, that
 * tapping a row opens AppInfoActivity with that row's package, how the selection buttons check
 * rows, and that the package receiver reloads the shown list. Each test starts from a reset device
 * with one user package, one package under /system/app and one flagged as an updated system app;
 * the app's own package also appears in the list that shows every package.
 */
package app.list

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.widget.CheckBox
import android.widget.ListView
import androidx.fragment.app.Fragment
import app.receiver.PackageChangeReceiver
import cheng.person.appsetting.HomeActivity
import cheng.person.appsetting.R
import cheng.person.appsetting.TestDevice
import cheng.person.appsetting.ViewIds
import cheng.person.appsetting.ui.AppInfoActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class OtherListsTest {
    private lateinit var controller: ActivityController<HomeActivity>
    private val activity get() = controller.get()
    private val list get() = activity.findViewById<ListView>(ViewIds.lvApps)

    @Before
    fun setUp() {
        TestDevice.reset()
        TestDevice.install("com.user.one", "One")
        TestDevice.install("com.sys.two", "Two", sourceDir = "/system/app/two.apk")
        TestDevice.install("com.sys.three", "Three", flags = ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)
        controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
    }

    private fun show(fragment: Fragment) {
        // commitNow attaches the fragment at once; idling the main looper then runs any work it
        // posted, so the rows are in place before the test reads them.
        activity.supportFragmentManager.beginTransaction().replace(R.id.HomeContentFragment, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun names() = (0 until list.adapter.count).map { (list.adapter.getItem(it) as PackageInfo).packageName }

    private fun checked() = (0 until list.adapter.count).filter {
        // Binds each row into a new view and reads its checkbox, so the result reflects the
        // adapter's selection rather than any view on screen.
        list.adapter.getView(it, null, list).findViewById<CheckBox>(R.id.cbSelected).isChecked
    }

    private fun tapOpensInfo(position: Int) {
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(AppInfoActivity::class.java.name, started.component!!.className)
        // The started intent must carry the tapped row's PackageInfo, matched by package name.
        assertEquals(names()[position], started.getParcelableExtra<PackageInfo>(AppInfoActivity.EXTRA_APP_INFO)!!.packageName)
    }

    private fun click(id: Int) = activity.findViewById<android.view.View>(id).performClick()

    @Test
    fun allAppsListsEveryPackage() {
        show(AllAppsFragment.getInstance())
        assertEquals(setOf("cheng.person.appsetting", "com.user.one", "com.sys.two", "com.sys.three"), names().toSet())
        tapOpensInfo(2)
    }

    @Test
    fun userAppsListsPackagesUnderData() {
        show(UserAppsFragment.getInstance())
        // The updated system package counts as a user package here, while the package under
        // /system/app does not.
        assertEquals(setOf("com.user.one", "com.sys.three"), names().toSet())
        tapOpensInfo(1)
    }

    @Test
    fun systemAppsListsSystemAndUpdatedPackages() {
        show(AppListFragment.instance)
        assertEquals(setOf("com.sys.two", "com.sys.three"), names().toSet())
        tapOpensInfo(0)
    }

    @Test
    fun hiddenAppsListsDisabledPackages() {
        TestDevice.write("disabled", "com.sys.two\n")
        show(HiddenAppsFragment.newInstance())
        // Only the package named in the disabled file is listed.
        assertEquals(listOf("com.sys.two"), names())
        tapOpensInfo(0)
    }

    @Test
    fun selectionButtonsSelectClearAndInvert() {
        show(UserAppsFragment.getInstance())
        click(ViewIds.btnSelectAll)
        assertEquals(listOf(0, 1), checked())
        click(ViewIds.btnClear)
        assertEquals(emptyList<Int>(), checked())
        // On the new fragment nothing is selected yet, so the first invert checks both rows and
        // the second clears them.
        show(AppListFragment.instance)
        click(ViewIds.btnInvertSelection)
        assertEquals(listOf(0, 1), checked())
        click(ViewIds.btnInvertSelection)
        assertEquals(emptyList<Int>(), checked())
        click(ViewIds.btnSelectAll)
        assertEquals(listOf(0, 1), checked())
    }

    @Test
    fun receiverRefreshesShownListAndIgnoresOtherActions() {
        show(AllAppsFragment.getInstance())
        TestDevice.install("com.user.new", "New")
        // An unrelated action must leave the list at its four packages; only the package-added
        // action reloads it to five.
        PackageChangeReceiver().onReceive(activity, Intent("com.example.OTHER"))
        assertEquals(4, list.adapter.count)
        PackageChangeReceiver().onReceive(activity, Intent(Intent.ACTION_PACKAGE_ADDED))
        assertEquals(5, list.adapter.count)
        assertEquals(true, names().contains("com.user.new"))
    }
}
