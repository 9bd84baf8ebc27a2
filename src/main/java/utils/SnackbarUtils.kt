/*
 * One-call success snackbar: the message is built, restyled through its root view and text view,
 * and shown at once, so callers get no Snackbar back to change.
 */
package utils

import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.velvadex.wallpaper.best.hd.wallpaper.store.R

object SnackbarUtils {
    /**
     * A short message in the success style: green background, check icon, white centred text.
     */
    fun showMessage(coordinator: CoordinatorLayout, text: String) {
        Snackbar.make(coordinator, text, Snackbar.LENGTH_SHORT).apply {
            view.setBackgroundColor(Color.parseColor("#035106"))
            // snackbar_text is the text view inside the snackbar's layout; the check icon is
            // placed on its left side.
            view.findViewById<TextView>(R.id.snackbar_text).apply {
                setTextColor(Color.WHITE)
                setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check, 0, 0, 0)
                // This padding is in pixels, so the gap varies with screen density.
                compoundDrawablePadding = 15
                gravity = Gravity.CENTER
            }
            setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
        }.show()
    }
}
