/*
 * Drives HomeActivity through its navigation drawer with Robolectric. start builds the activity
 * and idles the main looper; tapDrawer clicks a drawer row, and content reads the fragment in the
 * content container. The tests check the startup state, what each drawer row opens, including
 * external intents and a dialog, and that the chosen section survives recreation.
 */
package cheng.person.appsetting

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ListView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import cheng.person.appsetting.receiver.PackageChangeReceiver
import cheng.person.appsetting.ui.dialog.EmailChooserDialogFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    private lateinit var controller: ActivityController<HomeActivity>

    private fun start(): HomeActivity {
        controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return controller.get()
    }

    /**
     * A row view is built from the adapter and handed to performItemClick, so the drawer's click
     * listener fires as it would for a real tap; idling then lets any fragment transaction finish.
     */
    private fun tapDrawer(activity: HomeActivity, position: Int) {
        val drawer = activity.findViewById<ListView>(R.id.lv_leftPane)
        drawer.performItemClick(drawer.adapter.getView(position, null, drawer), position, position.toLong())
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun content(activity: HomeActivity): Fragment? =
        activity.supportFragmentManager.findFragmentById(R.id.HomeContentFragment)

    @After
    fun finish() {
        controller.pause().stop().destroy()
    }

    @Test
    fun startShowsDrawerAndAllApps() {
        TestDevice.reset()
        TestDevice.install("com.example.one", "One")
        TestDevice.install("com.example.two", "Two", sourceDir = "/system/app/two.apk")
        val activity = start()
        val app = RuntimeEnvironment.getApplication()
        // A PackageChangeReceiver must be registered with the application by the time setup ends.
        assertTrue(shadowOf(app).registeredReceivers.any { it.broadcastReceiver is PackageChangeReceiver })
        assertEquals(app.getString(R.string.app_name), activity.supportActionBar!!.title)
        val drawer = activity.findViewById<ListView>(R.id.lv_leftPane)
        assertEquals(activity.resources.getStringArray(R.array.menu).toList(),
            (0 until drawer.adapter.count).map { drawer.adapter.getItem(it) })
        // An identity check, so the content fragment must be the exact object held in
        // AppListFragment.instance, not just an instance of the same class.
        assertTrue(content(activity) === AppListFragment.instance)
        val list = activity.findViewById<ListView>(R.id.lvApps)
        val names = (0 until list.adapter.count).map { (list.adapter.getItem(it) as PackageInfo).packageName }
        // containsAll rather than equality, since the package manager may also list other
        // packages; the list of names is the failure message.
        assertTrue(names.toString(), names.containsAll(listOf("com.example.one", "com.example.two")))
        val toolbar = activity.findViewById<ViewGroup>(R.id.tb)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        val drawerLayout = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Robolectric draws nothing, so the drawer's slide is stepped by hand once its time is up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        drawerLayout.computeScroll()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START))
    }

    @Test
    fun drawerEntriesShowTheirSections() {
        val activity = start()
        val expected = listOf(AppListFragment::class.java, AllAppsFragment::class.java,
            AppListFragment2::class.java, HiddenAppsFragment::class.java)
        // Going from 3 down to 0 means the first tap already changes away from the starting
        // section at row 0, so every tap replaces the content.
        for (i in 3 downTo 0) {
            tapDrawer(activity, i)
            assertEquals(expected[i], content(activity)!!.javaClass)
        }
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Nothing resolves the market intent yet, so row 4 falls back to an https link.
        tapDrawer(activity, 4)
        assertEquals("https", app.nextStartedActivity.data!!.scheme)
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=sampledev"))
        val store = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.store"; name = "Store" } }
        // Once a store activity resolves the market search intent, the same row starts that market
        // URI instead.
        shadowOf(activity.packageManager).addResolveInfoForIntent(market, store)
        tapDrawer(activity, 4)
        assertEquals(market.data, app.nextStartedActivity.data)
        tapDrawer(activity, 5)
        val dialog = activity.supportFragmentManager.findFragmentByTag("Choose Email")
        assertTrue(dialog is EmailChooserDialogFragment)
        // Row 5 only adds the email chooser dialog; the content stays on AppListFragment.
        assertEquals(AppListFragment::class.java, content(activity)!!.javaClass)
    }

    @Test
    fun sectionSurvivesRecreation() {
        tapDrawer(start(), 2)
        // After recreation, the restored activity must show the section picked before, not the
        // default one.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(content(controller.get()) is AppListFragment2)
    }
}
