/*
 * Click handler for the set-by-system row: it closes the sheet, then queues SetAsWallpaperJob on
 * the viewer's ProgressTask; the tests expect that job to start an activity for result with
 * request code 1001.
 */
package app.wallpaper.system

import android.view.View
import app.wallpaper.share.SetAsWallpaperJob
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.velvadex.wallpaper.best.hd.wallpaper.store.wallpaperfullscreen.OneplusFullScreenWallpaper

/**
 * Hands the shown image to the system's "set as" apps, saved behind the progress dialog.
 */
class SetBySystemClickListener(val activity: OneplusFullScreenWallpaper, val dialog: BottomSheetDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
        activity.ProgressTask("Please Wait...", SetAsWallpaperJob(activity)).execute()
    }
}
