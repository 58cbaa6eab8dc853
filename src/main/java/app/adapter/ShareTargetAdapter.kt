/*
 * Shows a fixed list of ChooseAppListItem entries as rows with an app icon and label, and forwards
 * a tap on a row to that item's own itemClickListener with its ResolveInfo. Icons and labels are
 * loaded from the PackageManager of the given context at bind time. An icon that is not already a
 * BitmapDrawable is first rasterised by drawableToBitmap. The list is taken at construction and
 * never changed here, so getItemCount is simply its size.
 */
package app.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cheng.person.appsetting.ViewIds
import cheng.person.appsetting.R
import cheng.person.appsetting.util.TagLogger
import model.ChooseAppListItem

class ShareTargetAdapter(private val context: Context, private val contents: List<ChooseAppListItem>) :
    RecyclerView.Adapter<ShareTargetAdapter.ShareTargetViewHolder>() {
    companion object {
        private val logger = TagLogger.create(ShareTargetAdapter::class.java)
    }

    class ShareTargetViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val root: View = view
        val iconView: ImageView = view.findViewById(ViewIds.ivAppIcon)
        val titleView: TextView = view.findViewById(ViewIds.tvAppTitle)
    }

    /**
     * Rasterises the drawable at its intrinsic size with ARGB_8888, so transparency is kept; for
     * example, a 108×108 adaptive icon yields a 108×108 bitmap. setBounds must come before draw,
     * or the drawable paints into whatever bounds it had before, which by default are empty.
     */
    private fun drawableToBitmap(drawable: Drawable): Bitmap {
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    override fun onBindViewHolder(holder: ShareTargetViewHolder, position: Int) {
        logger.debug("onBindViewHolder() position:$position")
        val packageManager = context.packageManager
        val iconView: ImageView = holder.iconView
        val icon = contents[position].resolveInfo.activityInfo.loadIcon(packageManager)
        // Adaptive, vector and other icons that are not BitmapDrawable are drawn into a bitmap.
        iconView.setImageBitmap(
            if (icon !is BitmapDrawable) drawableToBitmap(icon)
            else icon.bitmap
        )

        val titleView = holder.titleView
        // The typeface is read again from the app's assets on every bind.
        val ttf = Typeface.createFromAsset(titleView.context.assets, "font/HelvCL76.ttf")
        titleView.typeface = ttf
        titleView.text = contents[position].resolveInfo.loadLabel(packageManager)

        // The listener is replaced on each bind, so a recycled holder calls back with the item it
        // currently shows.
        holder.root.setOnClickListener {
            contents[position].itemClickListener.invoke(
                contents[position].resolveInfo
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareTargetViewHolder {
        logger.debug("onCreateViewHolder() viewType:$viewType")
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.choose_sent_to_action_item, parent, false)
        return ShareTargetViewHolder(view)
    }

    override fun getItemCount(): Int {
        logger.debug("getItemCount() size:${contents.size}")
        return contents.size
    }
}
