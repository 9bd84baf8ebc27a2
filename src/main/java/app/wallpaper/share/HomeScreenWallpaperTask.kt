/*
 * Sets the current full-screen image as the home screen wallpaper only, then reports the result in
 * a Snackbar on the activity's coordinator view. It follows the same sequence as the lock and
 * combined tasks: mark homeWallpaperSet, take the bitmap from the activity's loadScaledBitmap,
 * call setBitmap with a target flag, and style a Snackbar for success or failure. Unlike the
 * combined task, it tells the user when the API level is below 24 instead of doing nothing.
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

class HomeScreenWallpaperTask(val activity: OneplusFullScreenWallpaper) : () -> Unit {
    override operator fun invoke() {
        // Set before the attempt, so it is true even after a failure or on API levels below 24.
        activity.homeWallpaperSet = true
        val wallpaperManager = WallpaperManager.getInstance(activity)
        try {
            // The flag-taking setBitmap overload needs API 24, which is why older devices go to
            // the else branch with a refusal message.
            if (Build.VERSION.SDK_INT >= 24) {
                // FLAG_SYSTEM targets only the home screen; the lock screen keeps whatever it had.
                // The null crop hint means the whole bitmap is used, and true permits backup.
                wallpaperManager.setBitmap(activity.loadScaledBitmap(wallpaperManager), null, true, WallpaperManager.FLAG_SYSTEM)
                // Shown only when setBitmap returns without throwing.
                val snackBar = Snackbar.make(activity.findViewById<View>(R.id.coordinator), activity.getString(R.string.set_success_home_screen), Snackbar.LENGTH_SHORT)
                val snackbarLayout = snackBar.view
                // This is the success background; every failure path below shares a different one.
                snackbarLayout.setBackgroundColor(Color.parseColor("#035106"))
                val textView = snackbarLayout.findViewById<TextView>(R.id.snackbar_text)
                textView.setTextColor(Color.WHITE)
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check, 0, 0, 0)
                // The icon-to-text gap is in pixels.
                textView.compoundDrawablePadding = 15
                textView.gravity = Gravity.CENTER
                snackBar.animationMode = BaseTransientBottomBar.ANIMATION_MODE_SLIDE
                snackBar.show()
            } else {
                // Unlike the other messages in this file, this text is a literal in code, not a
                // string resource.
                val snackBar = Snackbar.make(
                        activity.findViewById<View>(R.id.coordinator), "Sorry your device does not allow Home screen wallpaper setting", Snackbar.LENGTH_SHORT)
                val snackbarLayout = snackBar.view
                // The same error styling as the catch branches is used here, although no exception
                // occurred; only the API level check failed.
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
            // These two branches show the exception's own message, while plain I/O failures use a
            // fixed string, as does a null pointer exception that has no message.
            val snackbar = Snackbar.make(
                    activity.findViewById<View>(R.id.coordinator), e.message ?: activity.getString(R.string.set_failed__home_screen), Snackbar.LENGTH_SHORT)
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
            // This catch must precede the IOException catch, because FileNotFoundException is a
            // subclass and would otherwise never reach this branch.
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
            // Catches any IOException not already matched above. Exceptions of other types are not
            // caught here and propagate to the caller.
            val snackbar = Snackbar.make(
                    activity.findViewById<View>(R.id.coordinator), activity.getString(R.string.set_failed__home_screen), Snackbar.LENGTH_SHORT)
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
