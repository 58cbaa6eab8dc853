/*
 * Robolectric tests that show this package's two dialog fragments over HomeActivity. Each test
 * calls start(), shows a fragment through the support fragment manager, and idles the main looper
 * before reading the dialog's views by ViewIds. The chooser test fakes package-manager results
 * before the activity starts. The custom-dialog test checks its text, button and progress views,
 * how it confirms, and how it cancels.
 */
package dialog

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cheng.person.appsetting.HomeActivity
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

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    /**
     * Set only by start(), and tearDown reads it, so every test must call start() or tearDown
     * fails on an uninitialized property.
     */
    private lateinit var controller: ActivityController<HomeActivity>
    private val activity get() = controller.get()

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
    }

    private fun start() {
        controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
    }

    /**
     * Runs the tasks queued on the main looper, such as the fragment transaction that show()
     * commits asynchronously.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Builds a fake resolved activity whose label equals its class name, so the title bound in the
     * list reads as the class name.
     */
    private fun resolve(pkg: String, name: String) =
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = pkg; this.name = name; nonLocalizedLabel = name } }

    @Test
    fun chooserListsEmailAppsStartsTheShareIntentAndKeepsItsTitle() {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        // com.mail is registered both as an email app and as an ACTION_SEND handler, com.share
        // only as the latter, so an item count of 1 means the chooser keeps only SEND handlers
        // whose package is also an email app.
        pm.addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_EMAIL), resolve("com.mail", "Main"))
        pm.addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("text/plain"),
            listOf(resolve("com.mail", "Compose"), resolve("com.share", "Share")))
        // An 8x8 icon; the bitmap width of 8 checked below shows the adapter turns it into a
        // BitmapDrawable at its own size.
        pm.setUnbadgedApplicationIcon("com.mail", GradientDrawable().apply { setSize(8, 8) })
        start()
        ChooseAppDialogFragment().apply { title = "Pick" }.show(activity.supportFragmentManager, "choose")
        idle()
        // Looks the fragment up by tag each time because recreate() replaces the fragment instance
        // and its dialog.
        fun dialog() = (activity.supportFragmentManager.findFragmentByTag("choose") as ChooseAppDialogFragment).requireDialog()
        val recycler = dialog().findViewById<RecyclerView>(ViewIds.recyclerView)
        val adapter = recycler.adapter!!
        assertEquals(1, adapter.itemCount)
        val holder = adapter.createViewHolder(recycler, 0)
        adapter.bindViewHolder(holder, 0)
        assertEquals(8, (holder.itemView.findViewById<ImageView>(ViewIds.ivAppIcon).drawable as BitmapDrawable).bitmap.width)
        assertEquals("Compose", holder.itemView.findViewById<TextView>(ViewIds.tvAppTitle).text.toString())
        holder.itemView.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, intent.action)
        assertEquals("Compose", intent.component!!.className)

        controller.recreate()
        idle()
        assertEquals("Pick", dialog().findViewById<TextView>(ViewIds.tvTitle).text.toString())
    }

    @Test
    fun customDialogShowsItsPartsAndConfirmsOnce() {
        start()
        var confirmed = 0
        val fragment = CustomDialogFragment().apply {
            title = "Title"
            message = "<b>Bold</b> text"
            positiveText = "Go"
            showProgress = true
            listener = object : CustomDialogFragment.ConfirmListener {
                override fun onConfirm() { confirmed++ }
            }
        }
        fragment.show(activity.supportFragmentManager, "custom")
        idle()
        val dialog = fragment.requireDialog()
        assertEquals("Title", dialog.findViewById<TextView>(ViewIds.tvTitle).text.toString())
        // The message is rendered as HTML, so the tags do not appear in the displayed text.
        assertEquals("Bold text", dialog.findViewById<TextView>(ViewIds.tvMessage).text.toString())
        assertEquals(View.VISIBLE, dialog.findViewById<View>(ViewIds.progressBar).visibility)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(ViewIds.btCancel).visibility)
        val positive = dialog.findViewById<TextView>(ViewIds.btPositive)
        assertEquals("Go", positive.text.toString())
        positive.performClick()
        idle()
        assertEquals(1, confirmed)
        assertFalse(dialog.isShowing)

        // With no fields set and cancelling turned off, back press leaves the dialog showing, and
        // the cancel button and progress bar stay hidden.
        val fixed = CustomDialogFragment().apply { setCancelable(false) }
        fixed.show(activity.supportFragmentManager, "fixed")
        idle()
        fixed.requireDialog().onBackPressed()
        assertTrue(fixed.requireDialog().isShowing)
        assertEquals(View.GONE, fixed.requireDialog().findViewById<View>(ViewIds.btCancel).visibility)
        assertEquals(View.GONE, fixed.requireDialog().findViewById<View>(ViewIds.progressBar).visibility)
    }
}
