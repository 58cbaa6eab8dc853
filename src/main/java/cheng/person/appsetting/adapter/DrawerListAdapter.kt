/*
 * Feeds the drawer one row per element of the fixed array, showing the element's toString text.
 * add only records which element is current; getView then draws that row in bold on a different
 * background and every other row plain.
 */
package cheng.person.appsetting.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import cheng.person.appsetting.R

/**
 * One drawer row per menu entry. add marks the entry that is shown now; the rows stay the menu's.
 */
class DrawerListAdapter<T>(private val context: Context, private val items: Array<T>) : BaseAdapter() {

    private var current: Any? = null

    /**
     * Does not notify the list, so the highlight moves only when rows are bound again.
     */
    fun add(item: Any?) {
        current = item
    }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): T = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false)
        val tvName = view.findViewById<TextView>(R.id.tvName)
        tvName.text = items[position].toString()
        // Compared with equals; a current value that is not an element of the array highlights no
        // row.
        val isCurrent = items[position] == current
        tvName.setTypeface(null, if (isCurrent) Typeface.BOLD else Typeface.NORMAL)
        view.setBackgroundColor(if (isCurrent) 0xFFE0E0E0.toInt() else 0xFFFFFFFF.toInt())
        return view
    }
}
