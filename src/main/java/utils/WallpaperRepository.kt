/*
 * A fixed, ordered list of six drawable ids held in a singleton; list order defines each
 * wallpaper's position.
 */
package utils

import android.content.Context
import com.velvadex.wallpaper.best.hd.wallpaper.store.R
import ui.wallpaper.WallpaperItem

/**
 * The wallpapers shipped as drawables. The grid and the full-screen pager both read this list, so
 * a position means the same wallpaper in each.
 */
object WallpaperRepository {

    private val wallpapers = listOf(
        R.drawable.wallpaper_1,
        R.drawable.wallpaper_2,
        R.drawable.wallpaper_3,
        R.drawable.wallpaper_4,
        R.drawable.wallpaper_5,
        R.drawable.wallpaper_6
    )

    /**
     * Wraps each id in a new WallpaperItem on every call, so callers get a fresh list in the same
     * order; position 0 is wallpaper_1.
     */
    fun getWallpapers(context: Context): List<WallpaperItem> = wallpapers.map { WallpaperItem(it) }

    /**
     * The drawable id at position, or null for a position outside the list.
     */
    fun getWallpaperResId(context: Context, position: Int): Int? = wallpapers.getOrNull(position)
}
