/*
 * Sets the current full-screen image as both the lock and the home wallpaper, then reports the
 * outcome in a Snackbar on the activity's coordinator view. The activity supplies the bitmap
 * through loadScaledBitmap and receives the homeWallpaperSet flag. The class is a plain
 * no-argument function object, so it can be passed wherever a () -> Unit callback is expected.
 * Success shows a check icon on the success background. Each caught failure shows an error icon on
 * the error background, with a message chosen by exception type.
 */
package app.wallpaper.share

import android.app.WallpaperManager
import android.graphics.Color
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.velvadex.wallpaper.best.hd.wallpaper.store.R
import com.velvadex.wallpaper.best.hd.wallpaper.store.wallpaperfullscreen.OneplusFullScreenWallpaper
import java.io.FileNotFoundException
import java.io.IOException

class HomeAndLockWallpaperTask(val activity: OneplusFullScreenWallpaper) : () -> Unit {
    override operator fun invoke() {
        // The flag is raised before any attempt, so it stays true even when a setBitmap call fails
        // or the API level is too low.
        activity.homeWallpaperSet = true
        val wallpaperManager = WallpaperManager.getInstance(activity)
        try {
            // The setBitmap overload that takes a target flag needs API 24. Below that the whole
            // block is skipped: nothing is set and no Snackbar appears, though the flag above is
            // already true.
            if (Build.VERSION.SDK_INT >= 24) {
                // The lock screen goes first. If this call throws, the home screen call below
                // never runs; if the second call throws, only the lock screen has changed.
                // loadScaledBitmap is called afresh for each target. The null crop hint uses the
                // whole bitmap, and true allows backup.
                wallpaperManager.setBitmap(activity.loadScaledBitmap( wallpaperManager), null, true, WallpaperManager.FLAG_LOCK)
                wallpaperManager.setBitmap(activity.loadScaledBitmap( wallpaperManager), null, true, WallpaperManager.FLAG_SYSTEM)
                // Reached only after both setBitmap calls return without throwing.
                val snackBar = Snackbar.make(activity.findViewById<View>(R.id.coordinator), activity.getString(R.string.set_success_home_and_lock_screen), Snackbar.LENGTH_SHORT)
                val snackbarLayout = snackBar.view
                snackbarLayout.setBackgroundColor(Color.parseColor("#035106"))
                val textView = snackbarLayout.findViewById<TextView>(R.id.snackbar_text)
                textView.setTextColor(Color.WHITE)
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check, 0, 0, 0)
                // Padding is in pixels, so the gap between icon and text does not scale with
                // screen density.
                textView.compoundDrawablePadding = 15
                textView.gravity = Gravity.CENTER
                snackBar.animationMode = BaseTransientBottomBar.ANIMATION_MODE_SLIDE
                snackBar.show()
            }
        } catch (e: NullPointerException) {
            // A null pointer exception with no message falls back to the generic home-and-lock
            // failure string.
            val snackbar = Snackbar.make(activity.findViewById<View>(R.id.coordinator), e.message ?: activity.getString(R.string.set_failed_home_and_lock_screen), Snackbar.LENGTH_SHORT)
            val snackbarView = snackbar.view
            snackbarView.setBackgroundColor(Color.parseColor("#5C0202"))
            val textView = snackbarView.findViewById<TextView>(R.id.snackbar_text)
            textView.setTextColor(Color.WHITE)
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.error_icon, 0, 0, 0)
            textView.compoundDrawablePadding = 15
            textView.gravity = Gravity.CENTER
            snackbar.animationMode = BaseTransientBottomBar.ANIMATION_MODE_SLIDE
            snackbar.show()
        } catch (e: FileNotFoundException) {
            // This catch must stay before the IOException one, because FileNotFoundException is
            // its subclass and would otherwise be caught there. Here the exception's own message
            // is shown.
            val snackbar = Snackbar.make(activity.findViewById<View>(R.id.coordinator), e.message!!, Snackbar.LENGTH_SHORT)
            val snackbarView = snackbar.view
            snackbarView.setBackgroundColor(Color.parseColor("#5C0202"))
            val textView = snackbarView.findViewById<TextView>(R.id.snackbar_text)
            textView.setTextColor(Color.WHITE)
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.error_icon, 0, 0, 0)
            textView.compoundDrawablePadding = 15
            textView.gravity = Gravity.CENTER
            snackbar.animationMode = BaseTransientBottomBar.ANIMATION_MODE_SLIDE
            snackbar.show()
        } catch (e: IOException) {
            // Any other IOException raised in the try block gets the fixed home-and-lock failure
            // text. Exceptions of other types are not caught and reach the caller.
            val snackbar = Snackbar.make(activity.findViewById<View>(R.id.coordinator), activity.getString(R.string.set_failed_home_and_lock_screen), Snackbar.LENGTH_SHORT)
            val snackbarView = snackbar.view
            snackbarView.setBackgroundColor(Color.parseColor("#5C0202"))
            val textView = snackbarView.findViewById<TextView>(R.id.snackbar_text)
            textView.setTextColor(Color.WHITE)
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.error_icon, 0, 0, 0)
            textView.compoundDrawablePadding = 15
            textView.gravity = Gravity.CENTER
            snackbar.animationMode = BaseTransientBottomBar.ANIMATION_MODE_SLIDE
            snackbar.show()
        }
    }
}
