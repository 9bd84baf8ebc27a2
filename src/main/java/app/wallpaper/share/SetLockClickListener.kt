/*
 * Click handler for the lock row: it closes the sheet, then runs LockScreenWallpaperTask through
 * the viewer's DownloadTask with the setting message.
 */
package app.wallpaper.share

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.velvadex.wallpaper.best.hd.wallpaper.store.wallpaperfullscreen.OneplusFullScreenWallpaper

class SetLockClickListener(val activity: OneplusFullScreenWallpaper, val dialog: BottomSheetDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
        activity.DownloadTask(activity, "Wallpaper Setting...", LockScreenWallpaperTask(activity)).execute()
    }
}
