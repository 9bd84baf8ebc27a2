/*
 * One ProgressDialog per helper, created on the first show and reused afterwards with the new
 * message. show creates and shows it directly, so it must be called on the UI thread.
 */
package utils

import android.app.Activity
import android.app.ProgressDialog

/**
 * The progress dialog shown while a task runs. dismiss may come from a background thread and
 * when nothing shows, so it always goes through the UI thread and checks first.
 */
class ProgressDialogUtils(private val activity: Activity) {

    private var dialog: ProgressDialog? = null

    fun show(message: String) {
        // Not cancelable, so back and outside taps cannot close it; only dismiss ends it.
        val progressDialog = dialog ?: ProgressDialog(activity).apply { setCancelable(false) }
        dialog = progressDialog
        progressDialog.setMessage(message)
        progressDialog.show()
    }

    fun dismiss() {
        activity.runOnUiThread {
            if (dialog?.isShowing == true) {
                dialog?.dismiss()
            }
        }
    }
}
