/*
 * Stateless helper: make only builds the Snackbar from view, message text and duration and returns
 * it unshown, so styling and show() are left to the caller.
 */
package app.wallpaper.share

import android.view.View
import com.google.android.material.snackbar.Snackbar

/**
 * Builds the error snackbar that the share, set-as and crop jobs style and show. viewName and
 * messageName label the two arguments. A null message shows as the text "null", as the
 * handlers' toString() does elsewhere.
 */
object SnackbarFactory {
    fun make(message: String?, view: View, viewName: String, messageName: String, parent: View, duration: Int): Snackbar =
        Snackbar.make(view, message.toString(), duration)
}
