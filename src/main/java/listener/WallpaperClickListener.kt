/*
 * Callback from WallpaperAdapter cells, given the tapped position and the item bound there.
 */
package listener

import ui.wallpaper.WallpaperItem

interface WallpaperClickListener {
    fun openFullscreen(position: Int, item: WallpaperItem)
}
