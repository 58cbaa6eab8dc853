/*
 * Starts the app the way the launcher would and reports what the home screen shows. The launch
 * intent is read from the package manager, the named activity class is built and set up, and its
 * toolbar title, drawer entries and visible app rows are printed. Native graphics mode makes
 * drawing real, so the decor view can be drawn into a bitmap and saved as a PNG.
 */
package cheng.person.appsetting

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): launches the app as Android would, from its manifest's launcher
 * activity, prints what the home screen shows and writes target/home-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    /**
     * Walks the view tree depth first and collects the text of every TextView that is not empty,
     * in child order.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The launch intent comes from the manifest's launcher activity, so the activity class is
        // never named here.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // asSubclass fails early if the component named by the launch intent is not an Activity.
        val activityClass = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        println("Toolbar: " + (activity as AppCompatActivity).supportActionBar?.title)
        val drawer = activity.findViewById<ListView>(R.id.lv_leftPane)
        println("Drawer: " + (0 until drawer.adapter.count).map { drawer.adapter.getItem(it) })
        val list = activity.findViewById<ListView>(R.id.lvApps)
        // childCount covers only the rows the list has laid out, not every adapter item.
        for (i in 0 until list.childCount) println("Row: " + texts(list.getChildAt(i)).joinToString(" | "))
        val root = activity.window.decorView
        // The bitmap takes the decor view's laid-out size, so setup must have measured the window
        // first.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and outputStream throws if the target
        // directory does not exist.
        val png = File("target/home-screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: " + png.absolutePath)
    }
}
