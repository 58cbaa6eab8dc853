/*
 * Turns lists of PermissionInfo, one list per permission group, into RecyclerView rows that each
 * show a group title and the labels of that group's permissions. Callers hand in groups through
 * addGroups, which appends them and redraws the list. onBindViewHolder then builds both texts
 * through the PackageManager of the given context on every bind, and nothing is cached. Each label
 * falls back from the loaded label to nonLocalizedLabel to the raw name, and a missing or unknown
 * group falls back to a string resource.
 */
package app.adapter

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cheng.person.appsetting.ViewIds
import cheng.person.appsetting.R
import cheng.person.appsetting.util.TagLogger

class PermissionAdapter(private val context: Context) : RecyclerView.Adapter<PermissionAdapter.PermissionViewHolder>() {
    companion object {
        private val logger = TagLogger.create(PermissionAdapter::class.java)
    }

    class PermissionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val root: View = view
        val titleView: TextView = view.findViewById<TextView>(ViewIds.tvPermissionGroup)
        val descriptionView: TextView = view.findViewById<TextView>(ViewIds.tvPermissionDesc)
    }

    /**
     * Row n shows groups[n]. The list is private and is only appended to by addGroups, so rows are
     * never removed.
     */
    private var groups = mutableListOf<List<PermissionInfo>>()

    /**
     * Reads the group name from the first permission only, so the list must not be empty: an empty
     * list throws IndexOutOfBoundsException, which is not caught here. A null group gives
     * default_permission_group silently. A group name the PackageManager does not know raises
     * NameNotFoundException, which gives the same string plus a warning.
     */
    private fun getGroupLabel(permissionInfoList: List<PermissionInfo>): String {
        val packageManager = context.packageManager
        try {
            val name = permissionInfoList[0].group
            if (name != null) {
                val info = packageManager.getPermissionGroupInfo(name, PackageManager.GET_META_DATA)
                try {
                    // loadLabel takes nonLocalizedLabel, else the label resource of the declaring
                    // package, else the group name.
                    return info.loadLabel(packageManager).toString()
                } catch (e: Resources.NotFoundException) {
                    // Reached when the label resource cannot be resolved; uses the plain-text
                    // label, else the group's name.
                    return info.nonLocalizedLabel?.toString() ?: info.name
                }
            } else {
                return context.getString(R.string.default_permission_group)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            logger.warn("${permissionInfoList[0].name} not found permission group")
            return context.getString(R.string.default_permission_group)
        }
    }

    /**
     * Builds one multi-line string with one entry per permission: its nonLocalizedLabel, else the
     * label resource of its declaring package, else its name.
     */
    private fun joinPermissionLabels(permissionInfoList: List<PermissionInfo>): String {
        var label = ""
        for (permissionInfo in permissionInfoList) {
            // Every entry ends with ",\n", the last one included. For example, permissions
            // labelled Camera and Microphone give "Camera,\nMicrophone,\n", and an empty list
            // leaves the description blank.
            label += try {
                permissionInfo.loadLabel(context.packageManager).toString() + ",\n"
            } catch (e: Resources.NotFoundException) {
                (permissionInfo.nonLocalizedLabel?.toString() ?: permissionInfo.name) + ",\n"
            }
        }
        return label
    }

    override fun onBindViewHolder(holder: PermissionViewHolder, position: Int) {
        logger.debug("onBindViewHolder() position:$position")
        // Both texts are recomputed from the PackageManager each time a holder is bound, including
        // recycled holders rebound while scrolling.
        val group = groups[position]
        holder.titleView.text = getGroupLabel(group)
        holder.descriptionView.text = joinPermissionLabels(group)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PermissionViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.app_permission_listview_row, parent, false)
        return PermissionViewHolder(view)
    }

    /**
     * Append permission groups to the list and refresh the view.
     * @param contentList The permission groups to be added.
     */
    fun addGroups(contentList: Collection<List<PermissionInfo>>) {
        groups.addAll(contentList)
        // Redraws every row, not just the appended range.
        notifyDataSetChanged()
    }

    /**
     * Get the number of permission groups.
     * @return The number of permission groups.
     */
    override fun getItemCount(): Int {
        logger.debug("getItemCount() size:${groups.size}")
        return groups.size
    }
}
