package ui.wallpaper

/**
 * One wallpaper of the grid: its drawable id.
 */
data class WallpaperItem(val drawableId: Int)
