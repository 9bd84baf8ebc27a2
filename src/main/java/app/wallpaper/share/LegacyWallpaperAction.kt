/*
 * Wraps the viewer's static setHomeWallpaper call as a () -> Unit so it can be held and run like
 * any other action; DefaultWallpaperAction names this same class, not a separate type.
 */
package app.wallpaper.share

import com.velvadex.wallpaper.best.hd.wallpaper.store.wallpaperfullscreen.OneplusFullScreenWallpaper

/**
 * Below API 24 no single screen can be targeted: the whole wallpaper is set through
 * setHomeWallpaper.
 */
class LegacyWallpaperAction(val activity: OneplusFullScreenWallpaper) : () -> Unit {
    override operator fun invoke() {
        OneplusFullScreenWallpaper.setHomeWallpaper(activity)
    }
}

/**
 * Below API 23, where support cannot be queried, the same action runs unconditionally.
 */
typealias DefaultWallpaperAction = LegacyWallpaperAction
