/*
 * Feeds a list with one row per group of PermissionInfo, in the order the collection iterates.
 * Each bind titles the row with the label of the group named by the group's first permission, and
 * lists every permission's label below it, one per line.
 */
package cheng.person.appsetting.adapter

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import cheng.person.appsetting.R

/**
 * One row per permission group: the group's label, then the labels of its permissions.
 */
class PermissionGroupAdapter(private val context: Context, groups: Collection<List<PermissionInfo>>) : BaseAdapter() {

    /**
     * A copy, so collapse clears only this adapter's rows and not the caller's collection.
     */
    private val groups = ArrayList(groups)

    /**
     * Drops the rows; the screen builds a new adapter when the section opens again.
     */
    fun collapse() {
        groups.clear()
        notifyDataSetChanged()
    }

    override fun getCount(): Int = groups.size

    override fun getItem(position: Int): List<PermissionInfo> = groups[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.app_permission_listview_row, parent, false)
        val packageManager = context.packageManager
        val permissions = groups[position]
        // Each group list must be non-empty and its first entry must name a group; the title comes
        // from that entry alone.
        val groupName = permissions[0].group
        view.findViewById<TextView>(R.id.tvPermissionGroup).text = try {
            packageManager.getPermissionGroupInfo(groupName!!, 0).loadLabel(packageManager)
        } catch (e: PackageManager.NameNotFoundException) {
            // An unknown group shows its raw name instead of a label.
            groupName
        }
        view.findViewById<TextView>(R.id.tvPermissionDesc).text =
            permissions.joinToString("\n") { it.loadLabel(packageManager) }
        return view
    }
}
