/*
 * Builds a PermissionAdapter over five groups of permissions and binds each row to check its title
 * and description text. The cases cover a labelled group, a group without a label, an unregistered
 * group, a permission with no group, and a group and permission declared by another package whose
 * labels come from that package's strings.
 */
package app.adapter

import android.content.pm.PermissionGroupInfo
import android.content.pm.PermissionInfo
import android.widget.FrameLayout
import cheng.person.appsetting.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionAdapterTest {

    @Test
    fun groupLabelsFallBackToTheDefaultGroup() {
        val app = RuntimeEnvironment.getApplication()
        app.setTheme(R.style.AppTheme)
        val pm = shadowOf(app.packageManager)
        pm.addPermissionGroupInfo(PermissionGroupInfo().apply { name = "group.KNOWN"; nonLocalizedLabel = "Known group" })
        pm.addPermissionGroupInfo(PermissionGroupInfo().apply { name = "group.NAMED" })
        val known = PermissionInfo().apply { name = "perm.A"; group = "group.KNOWN"; nonLocalizedLabel = "Label A" }
        val named = PermissionInfo().apply { name = "perm.N"; group = "group.NAMED" }
        val unknown = PermissionInfo().apply { name = "perm.B"; group = "group.UNKNOWN" }
        val none = PermissionInfo().apply { name = "perm.C" }
        // Declared by another app: their label ids name that app's strings, not this app's.
        pm.addStringResource("com.other", R.string.default_permission_group, "Other's group")
        pm.addStringResource("com.other", R.string.app_name, "Other's permission")
        pm.addPermissionGroupInfo(PermissionGroupInfo().apply { name = "group.OTHER"; packageName = "com.other"; labelRes = R.string.default_permission_group })
        val foreign = PermissionInfo().apply { name = "perm.O"; group = "group.OTHER"; packageName = "com.other"; labelRes = R.string.app_name }
        val adapter = PermissionAdapter(app)
        adapter.addGroups(listOf(listOf(known, named), listOf(named), listOf(unknown), listOf(none), listOf(foreign)))
        assertEquals(5, adapter.itemCount)
        // Each row gets a fresh holder with a FrameLayout parent, so no bound text carries over
        // from one row to the next.
        val rows = (0 until 5).map {
            val holder = adapter.createViewHolder(FrameLayout(app), 0)
            adapter.bindViewHolder(holder, it)
            holder.titleView.text.toString() to holder.descriptionView.text.toString()
        }
        // Rows whose group is unregistered or missing fall back to this string from the app's own
        // resources.
        val other = app.getString(R.string.default_permission_group)
        // Each permission's label, or its name when it has none, is followed by a comma and a
        // newline, the last one included.
        assertEquals(listOf("Known group" to "Label A,\nperm.N,\n", "group.NAMED" to "perm.N,\n",
            other to "perm.B,\n", other to "perm.C,\n", "Other's group" to "Other's permission,\n"), rows)
    }
}
