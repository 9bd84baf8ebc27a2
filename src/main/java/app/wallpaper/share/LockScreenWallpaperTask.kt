/*
 * Sets the current full-screen image as the lock screen wallpaper only, and reports the result in
 * a Snackbar anchored to the activity's coordinator view. The activity provides the bitmap via
 * loadScaledBitmap and receives the homeWallpaperSet flag, just as in the other two tasks. Control
 * runs from the API check to one setBitmap call. It then ends in a success Snackbar, a refusal
 * Snackbar for old API levels, or one of three catch branches that differ only in their message.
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

class LockScreenWallpaperTask(val activity: OneplusFullScreenWallpaper) : () -> Unit {
    override operator fun invoke() {
        // This is the same flag the home and combined tasks set. It becomes true before the
        // attempt, whatever the outcome.
        activity.homeWallpaperSet = true
        val wallpaperManager = WallpaperManager.getInstance(activity)
        try {
            // FLAG_LOCK and the four-argument setBitmap need API 24; earlier devices get the
            // refusal message in the else branch.
            if (Build.VERSION.SDK_INT >= 24) {
                // Only the lock screen target is written; the home screen is left as it is. Any
                // exception here skips the success Snackbar and jumps to the matching catch.
                wallpaperManager.setBitmap(activity.loadScaledBitmap(wallpaperManager), null, true, WallpaperManager.FLAG_LOCK)
                val snackBar = Snackbar.make(
                        activity.findViewById<View>(R.id.coordinator), activity.getString(R.string.set_success_lock_screen), Snackbar.LENGTH_SHORT)
                val snackbarLayout = snackBar.view
                // This is the success background; all other branches use the error one.
                snackbarLayout.setBackgroundColor(Color.parseColor("#035106"))
                val textView = snackbarLayout.findViewById<TextView>(R.id.snackbar_text)
                textView.setTextColor(Color.WHITE)
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check, 0, 0, 0)
                // Padding in pixels between the check icon and the text.
                textView.compoundDrawablePadding = 15
                textView.gravity = Gravity.CENTER
                snackBar.animationMode = BaseTransientBottomBar.ANIMATION_MODE_SLIDE
                snackBar.show()
            } else {
                // This text is a literal rather than a resource, so it does not follow the app's
                // string resources like the other messages.
                val snackBar = Snackbar.make(
                        activity.findViewById<View>(R.id.coordinator), "Sorry your device does not allow lock screen wallpaper setting", Snackbar.LENGTH_SHORT)
                val snackbarLayout = snackBar.view
                // Error styling is reused here even though nothing threw; only the API level check
                // failed.
                snackbarLayout.setBackgroundColor(Color.parseColor("#5C0202"))
                val textView = snackbarLayout.findViewById<TextView>(R.id.snackbar_text)
                textView.setTextColor(Color.WHITE)
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.error_icon, 0, 0, 0)
                textView.compoundDrawablePadding = 15
                textView.gravity = Gravity.CENTER
                snackBar.animationMode = BaseTransientBottomBar.ANIMATION_MODE_SLIDE
                snackBar.show()
            }
        } catch (e: NullPointerException) {
            // If the null pointer exception carries a message, it is shown as is; otherwise the
            // lock screen failure resource is used.
            val snackbar = Snackbar.make(
                    activity.findViewById<View>(R.id.coordinator), e.message ?: activity.getString(R.string.set_failed_lock_screen), Snackbar.LENGTH_SHORT)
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
            // This catch is ordered before IOException because FileNotFoundException extends it.
            // The branch shows the exception's message verbatim.
            val snackbar = Snackbar.make(
                    activity.findViewById<View>(R.id.coordinator), e.message!!, Snackbar.LENGTH_SHORT)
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
            // Other IOExceptions land here with the fixed lock screen failure text. Exceptions
            // outside these three types are not caught and reach the caller.
            val snackbar = Snackbar.make(
                    activity.findViewById<View>(R.id.coordinator), activity.getString(R.string.set_failed_lock_screen), Snackbar.LENGTH_SHORT)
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
