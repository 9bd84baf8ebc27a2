/*
 * Click handler for a sheet row, bound to a fixed option number when the row is wired.
 */
package app.wallpaper.share

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.velvadex.wallpaper.best.hd.wallpaper.store.wallpaperfullscreen.OneplusFullScreenWallpaper

/**
 * Serves two options of the set-wallpaper sheet: 0 sets the home screen, 1 opens the rating page.
 * The sheet is dismissed first either way.
 */
class BottomSheetOptionListener(val activity: OneplusFullScreenWallpaper, val dialog: BottomSheetDialog, val option: Int) :
    View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
        // Only 0 starts the home-screen task through the viewer's DownloadTask; every other value,
        // not just 1, takes the rating branch.
        if (option == 0) {
            activity.DownloadTask(activity, "Wallpaper Setting...", HomeScreenWallpaperTask(activity)).execute()
        } else {
            activity.dialogHelper.openRateApp()
        }
    }
}
