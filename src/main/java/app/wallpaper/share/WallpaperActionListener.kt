/*
 * Routes a button click in the full-screen wallpaper activity to a flow chosen by the action value
 * fixed at construction. The download and share paths hand work to the activity's own download
 * method or to its ProgressTask. The set path checks the API level and WallpaperManager
 * capability. It then either runs the activity's DownloadTask with an action object or builds a
 * bottom sheet whose six cards each get a listener bound to the same dialog. Every refusal on the
 * set path is reported in a Snackbar with the error styling used by the wallpaper tasks.
 */
package app.wallpaper.share

import android.app.WallpaperManager
import android.graphics.Color
import android.os.Build
import android.os.Environment
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.wallpaper.system.SetBySystemClickListener
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.velvadex.wallpaper.best.hd.wallpaper.store.R
import com.velvadex.wallpaper.best.hd.wallpaper.store.wallpaperfullscreen.OneplusFullScreenWallpaper

/**
 * Click handler whose behaviour depends on action. 0 downloads directly. 1 checks free storage,
 * then runs ShareWallpaperJob through ProgressTask. Any other value starts the
 * set-wallpaper flow.
 */
class WallpaperActionListener(val activity: OneplusFullScreenWallpaper, val action: Int) :
    View.OnClickListener {
    /**
     * The clicked view is not used. The result depends only on action, so one instance does the
     * same thing on every click.
     */
    override fun onClick(button: View) {
        when (action) {
            // There is no storage check on this path, unlike action 1.
            0 -> activity.downloadWallpaper()
            1 -> {
                val space = Environment.getExternalStorageDirectory()
                // This only logs free bytes; the value used below is read again.
                Log.i("Space", "Space : " + space.freeSpace)
                // freeSpace is in bytes. Example: 24,999,999 bytes free shows the not-enough
                // alert, while 25,000,000 or more starts the share job.
                val spaceAvailable = Environment.getExternalStorageDirectory().freeSpace
                // About 25 MB of free storage is required before downloading
                if (spaceAvailable < 25000000) {
                    activity.novaNoteAlert.show(activity.getString(R.string.not_enough_title), "Download Wallpaper " + activity.getString(R.string.not_enough_msg))
                } else {
                    // ProgressTask is an inner class of the activity, hence the
                    // activity.ProgressTask constructor form; execute() starts it.
                    activity.ProgressTask("Please Wait...", ShareWallpaperJob(activity)).execute()
                }
            }
            else -> {
                // Fetched on each click; the checks below also depend on the device's API level.
                val wallpaperManager = WallpaperManager.getInstance(activity)
                // isWallpaperSupported exists from API 23, so devices below that skip every
                // capability check and go straight to the last else branch.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (wallpaperManager.isWallpaperSupported) {
                        // This check must come before isSetWallpaperAllowed, which only exists
                        // from API 24. An API 23 device therefore takes the legacy action without
                        // the allowed check.
                        if (Build.VERSION.SDK_INT < 24) {
                            activity.DownloadTask(activity, "Wallpaper Setting...", LegacyWallpaperAction(activity)).execute()
                        } else if (wallpaperManager.isSetWallpaperAllowed) {
                            // A new dialog and sheet are built on every click, and each card
                            // listener below receives this dialog instance.
                            val mBottomSheetDialog = BottomSheetDialog(activity, R.style.BottomSheetDialogTheme)
                            // The six cards are found by ID inside the view this returns. If any
                            // ID is missing, the matching setOnClickListener call below throws on
                            // null.
                            val sheetView = LayoutInflater.from(activity.applicationContext).inflate(R.layout.set_wallpaper_bottom_sheet_oneplus, activity.findViewById<ViewGroup>(R.id.bottom_container_sheet))
                            val set_home_button = sheetView.findViewById<CardView>(R.id.set_home)
                            val set_lock_button = sheetView.findViewById<CardView>(R.id.set_lock)
                            val set_home_and_lock_button = sheetView.findViewById<CardView>(R.id.set_home_and_lock)
                            val set_by_system = sheetView.findViewById<CardView>(R.id.set_by_system)
                            val crop_and_set = sheetView.findViewById<CardView>(R.id.crop_and_set)
                            val rate_us = sheetView.findViewById<CardView>(R.id.rate_us)
                            // The same listener class serves "set home" (0) and "rate us" (1)
                            set_home_button.setOnClickListener(BottomSheetOptionListener(activity, mBottomSheetDialog, 0))
                            // The lock, home-and-lock, system and crop options each have a
                            // dedicated listener class.
                            set_lock_button.setOnClickListener(SetLockClickListener(activity, mBottomSheetDialog))
                            set_home_and_lock_button.setOnClickListener(SetHomeAndLockClickListener(activity, mBottomSheetDialog))
                            set_by_system.setOnClickListener(SetBySystemClickListener(activity, mBottomSheetDialog))
                            crop_and_set.setOnClickListener(CropAndSetClickListener(activity, mBottomSheetDialog))
                            rate_us.setOnClickListener(BottomSheetOptionListener(activity, mBottomSheetDialog, 1))
                            // Content is attached only after all listeners are wired, and then the
                            // sheet is shown.
                            mBottomSheetDialog.setContentView(sheetView)
                            mBottomSheetDialog.show()
                        } else {
                            // Reached on API 24 and above when the device reports that setting a
                            // wallpaper is not allowed.
                            val snackBar = Snackbar.make(
                                    activity.findViewById<View>(R.id.coordinator), "Sorry Your Device Set Wallpaper not Allowed !", Snackbar.LENGTH_SHORT)
                            val snackbarLayout = snackBar.view
                            snackbarLayout.setBackgroundColor(Color.parseColor("#5C0202"))
                            val textView = snackbarLayout.findViewById<TextView>(R.id.snackbar_text)
                            textView.setTextColor(Color.WHITE)
                            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.error_icon, 0, 0, 0)
                            textView.compoundDrawablePadding = 15
                            textView.gravity = Gravity.CENTER
                            snackBar.animationMode = BaseTransientBottomBar.ANIMATION_MODE_SLIDE
                            snackBar.show()
                        }
                    } else {
                        // Reached on API 23 and above when the device reports no wallpaper support
                        // at all.
                        val snackBar = Snackbar.make(
                                activity.findViewById<View>(R.id.coordinator), "Sorry Your Device Set Wallpaper not Supported !", Snackbar.LENGTH_SHORT)
                        val snackbarLayout = snackBar.view
                        snackbarLayout.setBackgroundColor(Color.parseColor("#5C0202"))
                        val textView = snackbarLayout.findViewById<TextView>(R.id.snackbar_text)
                        textView.setTextColor(Color.WHITE)
                        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.error_icon, 0, 0, 0)
                        textView.compoundDrawablePadding = 15
                        textView.gravity = Gravity.CENTER
                        snackBar.animationMode = BaseTransientBottomBar.ANIMATION_MODE_SLIDE
                        snackBar.show()
                    }
                } else {
                    // Below API 23 the default action runs through DownloadTask without any
                    // support or permission check.
                    activity.DownloadTask(activity, "Wallpaper Setting...", DefaultWallpaperAction(activity)).execute()
                }
            }
        }
    }
}
