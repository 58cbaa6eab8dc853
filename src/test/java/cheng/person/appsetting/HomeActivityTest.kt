package cheng.person.appsetting

import android.widget.ListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    @Test
    fun startShowsDrawerAndAllApps() {
        TestDevice.reset()
        TestDevice.install("com.example.one", "One")
        TestDevice.install("com.example.two", "Two", sourceDir = "/system/app/two.apk")
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val activity = controller.get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val drawer = activity.findViewById<ListView>(R.id.lv_leftPane)
        assertEquals(6, drawer.adapter.count)
        val list = activity.findViewById<ListView>(R.id.lvApps)
        val names = (0 until list.adapter.count).map { (list.adapter.getItem(it) as android.content.pm.PackageInfo).packageName }
        assertTrue(names.toString(), names.containsAll(listOf("com.example.one", "com.example.two")))
        controller.pause().stop().destroy()
    }
}
