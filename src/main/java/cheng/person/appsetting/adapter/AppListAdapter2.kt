/*
 * Feeds a list with one row per ResolveInfo in the given list, in list order. getView reuses a
 * recycled row when it gets one, otherwise inflates the send-to item layout, then loads the icon
 * and label through the package manager each time a row is bound.
 */
package cheng.person.appsetting.adapter

import android.content.Context
import android.content.pm.ResolveInfo
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import cheng.person.appsetting.R

/**
 * Rows of activities, each with the app's icon and label; the title view carries the row's
 * ResolveInfo as its tag for the click handler.
 */
class AppListAdapter2(private val context: Context, private val apps: List<ResolveInfo>) : BaseAdapter() {

    override fun getCount(): Int = apps.size

    override fun getItem(position: Int): ResolveInfo = apps[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.choose_sent_to_action_item, parent, false)
        val resolveInfo = apps[position]
        val packageManager = context.packageManager
        view.findViewById<ImageView>(R.id.ivAppIcon).setImageDrawable(resolveInfo.loadIcon(packageManager))
        val tvAppTitle = view.findViewById<TextView>(R.id.tvAppTitle)
        tvAppTitle.text = resolveInfo.loadLabel(packageManager)
        // Stored on every bind, so a recycled title always carries the ResolveInfo of the row it
        // now shows.
        tvAppTitle.tag = resolveInfo
        return view
    }
}
