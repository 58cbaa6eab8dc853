/*
 * Checks the default-apps screen against a fake package manager. PreferredPackagesShadow replaces
 * the preferred-packages lookup with a shared list of names, and each test fills that list and
 * installs the packages through TestDevice. showDefaultApps then starts HomeActivity, switches its
 * content by reflection and returns the list view. tearDown clears the shared list, because the
 * companion object outlives a single test.
 */
package cheng.person.appsetting

import android.content.pm.PackageInfo
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import cheng.person.appsetting.data.PreferredAppEntry
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowApplicationPackageManager

/** Test shadow: Robolectric keeps no preferred packages, so this one keeps a list of names. */
@Implements(className = "android.app.ApplicationPackageManager")
class PreferredPackagesShadow : ShadowApplicationPackageManager() {
    /**
     * Each stored name is turned into a full PackageInfo through the shadow's own getPackageInfo,
     * so a name must be installed with TestDevice.install before the list is read.
     */
    @Implementation
    override fun getPreferredPackages(flags: Int): MutableList<PackageInfo> =
        preferred.map { getPackageInfo(it, flags)!! }.toMutableList()

    companion object {
        // Kept in a companion object, so it lives for the whole test class run and carries over
        // between tests unless it is cleared.
        val preferred = mutableListOf<String>()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PreferredPackagesShadow::class])
class DefaultAppsFragmentTest {
    private lateinit var controller: ActivityController<HomeActivity>

    @After
    fun tearDown() {
        // The list must be emptied here, or packages preferred in one test would appear in the
        // next.
        PreferredPackagesShadow.preferred.clear()
        controller.pause().stop().destroy()
    }

    private fun showDefaultApps(): ListView {
        controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val activity = controller.get()
        // changeContent is called through reflection, with 4 passed as written; setting
        // isAccessible lets the call through even if the method is not public.
        HomeActivity::class.java.getDeclaredMethod("changeContent", Int::class.java)
            .apply { isAccessible = true }.invoke(activity, 4)
        // Running the main looper until it is idle lets the content change finish before the list
        // view is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        return activity.findViewById(R.id.lvDefaultApp)
    }

    private fun packageOf(list: ListView, position: Int): PackageInfo =
        (list.adapter.getItem(position) as PreferredAppEntry).packageInfo

    @Test
    fun listsPreferredPackagesAndSwitchesDisplay() {
        TestDevice.reset()
        // The second item has neither a name nor a set, so the screen is expected to cope with an
        // incomplete entry and still show both preferred packages.
        TestDevice.write("data/system/users/0/package-restrictions.xml", """
            <package-restrictions>
              <preferred-activities>
                <item name="com.example.mail/.Inbox" match="100000" always="true" set="1">
                  <set name="com.example.mail/.Inbox" />
                  <filter><action name="android.intent.action.MAIN" /></filter>
                </item>
                <item match="100000" />
              </preferred-activities>
            </package-restrictions>
            """.trimIndent())
        TestDevice.install("com.example.mail", "Mail")
        TestDevice.install("com.example.web", "Web").versionName = "7.1"
        PreferredPackagesShadow.preferred += listOf("com.example.mail", "com.example.web")
        val list = showDefaultApps()
        // Only the set of package names is compared, so the test does not depend on row order; the
        // index of the web row is found separately below.
        assertEquals(setOf("com.example.mail", "com.example.web"), (0..1).map { packageOf(list, it).packageName }.toSet())
        assertEquals(2, list.adapter.count)
        val web = (0..1).first { packageOf(list, it).packageName == "com.example.web" }
        // A fresh row view is bound on every call, so the text read after the button click shows
        // the new display mode.
        fun attribute() = list.adapter.getView(web, null, list).findViewById<TextView>(R.id.tvAppAttribute).text.toString()
        assertEquals("com.example.web", attribute())
        list.rootView.findViewById<TextView>(R.id.btDisplay).performClick()
        // After btDisplay is clicked, the attribute line shows the version name set above instead
        // of the package name.
        assertEquals("7.1", attribute())
    }

    @Test
    fun withoutTheFileThePreferredPackagesStillShow() {
        TestDevice.reset()
        TestDevice.install("com.example.mail", "Mail")
        PreferredPackagesShadow.preferred += "com.example.mail"
        assertEquals("com.example.mail", packageOf(showDefaultApps(), 0).packageName)
    }
}
