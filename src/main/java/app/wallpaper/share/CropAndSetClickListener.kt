/*
 * Click handler for the crop row: the sheet is closed before CropWallpaperJob is queued on the
 * viewer's ProgressTask with a fixed wait message.
 */
package app.wallpaper.share

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.velvadex.wallpaper.best.hd.wallpaper.store.wallpaperfullscreen.OneplusFullScreenWallpaper

/**
 * Saves the shown image behind the progress dialog, then opens the crop screen on it.
 */
class CropAndSetClickListener(val activity: OneplusFullScreenWallpaper, val dialog: BottomSheetDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
        activity.ProgressTask("Please Wait...", CropWallpaperJob(activity)).execute()
    }
}
