/*
 * Fills a ViewPager2 with one page per WallpaperItem, each page an ImageView inflated through the
 * activity's inflater. Pages carry no click handling, and the page count equals the list size, so
 * page positions match the positions of whatever list the caller passes.
 */
package app.wallpaper.share

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.velvadex.wallpaper.best.hd.wallpaper.store.R
import ui.wallpaper.WallpaperItem

/**
 * One full-screen page per wallpaper for the ViewPager2.
 */
class WallpaperPagerAdapter(private val activity: Activity, private val list: List<WallpaperItem>) :
    RecyclerView.Adapter<WallpaperPagerAdapter.PageHolder>() {

    class PageHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.wallpaper_page_image)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder =
        PageHolder(activity.layoutInflater.inflate(R.layout.wallpaper_page_oneplus, parent, false))

    override fun onBindViewHolder(holder: PageHolder, position: Int) {
        // The drawable is set in full on every bind; a recycled holder simply gets the new
        // resource.
        holder.image.setImageResource(list[position].drawableId)
    }

    override fun getItemCount(): Int = list.size
}
