/*
 * Checks the email chooser dialog opened from row 5 of HomeActivity's drawer. Resolve info is
 * registered for the email launcher category and for text/plain ACTION_SEND, and openChooser opens
 * the dialog, checks its title and returns its list. The tests check which send targets are listed
 * and the explicit intent that is started when one is picked.
 */
package cheng.person.appsetting.ui.dialog

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import cheng.person.appsetting.HomeActivity
import cheng.person.appsetting.R
import cheng.person.appsetting.ViewIds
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

@RunWith(RobolectricTestRunner::class)
class EmailChooserDialogFragmentTest {
    private lateinit var controller: ActivityController<HomeActivity>

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
    }

    /**
     * Builds a ResolveInfo whose activity label is the same as its class name, so row titles can
     * be matched to activities.
     */
    private fun activity(pkg: String, name: String) =
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = pkg; this.name = name; nonLocalizedLabel = name } }

    private fun openChooser(): ListView {
        controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val activity = controller.get()
        val drawer = activity.findViewById<ListView>(R.id.lv_leftPane)
        // Row 5 is tapped by passing a bound row view to performItemClick, then idling so the
        // dialog fragment is added under the "Choose Email" tag.
        drawer.performItemClick(drawer.adapter.getView(5, null, drawer), 5, 5)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = (activity.supportFragmentManager.findFragmentByTag("Choose Email") as EmailChooserDialogFragment).requireDialog()
        assertEquals(activity.getString(R.string.choose_title_email), dialog.findViewById<TextView>(ViewIds.tvResultTitle).text.toString())
        return dialog.findViewById(ViewIds.lvApplications)
    }

    @Test
    fun listsEmailAppsAndStartsTheExplicitEmailIntent() {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        pm.addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_EMAIL),
            listOf(activity("com.mail.a", "MainA"), activity("com.mail.b", "MainB")))
        // The list holds only the text/plain send activities whose package also answers the email
        // category: ShareC's package has no email activity and is left out, so the rows are
        // ComposeA and ComposeB, in send-query order.
        pm.addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("text/plain"),
            listOf(activity("com.mail.a", "ComposeA"), activity("com.share.c", "ShareC"), activity("com.mail.b", "ComposeB")))
        val list = openChooser()
        val rows = (0 until list.adapter.count).map { list.adapter.getView(it, null, list).findViewById<TextView>(ViewIds.tvAppTitle).text.toString() }
        assertEquals(listOf("ComposeA", "ComposeB"), rows)

        // Row 1 is ComposeB, so the started intent must name com.mail.b/ComposeB explicitly
        // instead of asking the system to resolve it.
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1)
        val intent = shadowOf(controller.get()).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, intent.action)
        assertEquals("com.mail.b", intent.component!!.packageName)
        assertEquals("ComposeB", intent.component!!.className)
        val context = controller.get()
        // The recipient, subject and body are filled from the app's help-mail string resources,
        // and the body includes a line with the app version.
        assertEquals(listOf(context.getString(R.string.help_mail_address)), intent.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals(context.getString(R.string.help_mail_subject), intent.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT)!!.contains("App version:1.0"))
    }

    @Test
    fun withoutEmailAppsTheListIsEmpty() {
        // Only a send activity is registered and nothing answers the email category, so the list
        // has no rows.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_SEND).setType("text/plain"), activity("com.share.c", "ShareC"))
        assertEquals(0, openChooser().adapter.count)
    }
}
