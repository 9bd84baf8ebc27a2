/*
 * Shows a fixed list of WallpaperItem cells, each an ImageView set from the item's drawable id and
 * inflated with the given context. Nothing is loaded beyond the resource, and clicks go straight
 * to the listener's openFullscreen.
 */
package ui.wallpaper

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.velvadex.wallpaper.best.hd.wallpaper.store.R
import listener.WallpaperClickListener

/**
 * Grid cells: one image per wallpaper. A tap hands its position and item to the listener.
 */
class WallpaperAdapter(
    private val context: Context,
    private val data: List<WallpaperItem>,
    private val wallpaperClickListener: WallpaperClickListener
) : RecyclerView.Adapter<WallpaperAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.wallpaper_image)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.wallpaper_item_oneplus, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        holder.image.setImageResource(item.drawableId)
        holder.itemView.setOnClickListener {
            // item is captured at bind time while the position is read at tap time; the adapter
            // never changes data, so the two refer to the same wallpaper.
            wallpaperClickListener.openFullscreen(holder.adapterPosition, item)
        }
    }

    override fun getItemCount(): Int = data.size
}
