/*
 * Each show builds a new dialog on the held activity, so it must run on the UI thread; the OK
 * button has no listener beyond the default close.
 */
package utils

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.velvadex.wallpaper.best.hd.wallpaper.store.R

/**
 * A plain alert with the error icon and one button that closes it.
 */
class NovaNoteAlert(private val activity: Activity) {
    fun show(title: String, message: String) {
        AlertDialog.Builder(activity)
            .setIcon(R.drawable.error_icon)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("OK", null)
            .show()
    }
}
