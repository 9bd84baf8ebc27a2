/*
 * Shows a pager of bundled wallpapers full screen, starting at the position passed in the intent,
 * and lets the user save the current page as a JPEG, set it as the home wallpaper, or act on it
 * through WallpaperActionListener. Saving goes through downloadWallpaper, which checks free space
 * and storage permission. It then runs saveToFile (below API 29) or saveToMediaStore (API 29 and
 * up) inside a DownloadTask that shows a progress dialog. When a DownloadTask finishes, it raises
 * a download counter in the "Show_ratting_Dialog" preferences and may schedule showRatingOrAds,
 * which chooses between an interstitial ad and the in-app review flow using that counter, a random
 * draw, adsShownCount and homeWallpaperSet. onCreate must run first, because the progress dialog
 * helper and the vibrator used on these paths are lateinit fields that it assigns.
 */
package com.velvadex.wallpaper.best.hd.wallpaper.store.wallpaperfullscreen

import android.Manifest
import android.annotation.SuppressLint
import android.app.WallpaperManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.MediaScannerConnection
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.MediaStore
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.viewpager2.widget.ViewPager2
import app.settings.SettingFunctions
import app.wallpaper.share.AdContainerCallback
import app.wallpaper.share.MediaScanListener
import app.wallpaper.share.WallpaperActionListener
import app.wallpaper.share.WallpaperPagerAdapter
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.review.ReviewManagerFactory
import com.velvadex.wallpaper.best.hd.wallpaper.store.R
import permission.PermissionHelper
import review.ReviewCompleteListener
import utils.AdsLoader
import utils.NovaNoteAlert
import utils.ProgressDialogUtils
import utils.SnackbarUtils
import utils.WallpaperRepository
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.Random

class OneplusFullScreenWallpaper : AppCompatActivity(){

    /**
     * Memo of findViewById results keyed by view id. Only non-null lookups are stored, so an id
     * that is not in the layout yet is looked up again on every call.
     */
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * Returns the cached view, or looks it up once and caches it. Every caller casts the result to
     * a non-null view type, so an id missing from the layout makes that cast throw at the call
     * site.
     */
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
    /**
     * Gate for the back-press interstitial in onBackPressed. showRatingOrAds sets it to false when
     * it takes the ad branch or opens the review flow. Nothing in this class sets it back to true,
     * so from then on back presses show no ad for the rest of this activity instance.
     */
    var adsEnabled: Boolean = true
    /**
     * Count of interstitials shown by showRatingOrAds, raised only after adsLoader.show() is
     * reached. DownloadTask schedules showRatingOrAds only while this is 3 or less. Starting from
     * 0, at most four interstitials come from that path: the fourth show takes it from 3 to 4, and
     * later downloads skip the step.
     */
    var adsShownCount: Int = INITIAL_VALUE
    /**
     * Set to true by setHomeWallpaper before it tries to set the bitmap, so it stays true even if
     * setting failed. When the PERMISSION preference is false, DownloadTask schedules
     * showRatingOrAds only if this is true.
     */
    var homeWallpaperSet: Boolean = false

    /**
     * Not assigned in onCreate, so both readers, showRatingOrAds and onBackPressed, check
     * ::adsLoader.isInitialized before touching it.
     */
    lateinit var adsLoader: AdsLoader
    /**
     * Assigned as the last step of onCreate; vibrate() throws UninitializedPropertyAccessException
     * if it runs before that.
     */
    lateinit var vibrator: Vibrator
    /**
     * Assigned early in onCreate and shared by both AsyncTask subclasses, which show it before
     * their work and dismiss it after; onDestroy dismisses it unconditionally.
     */
    lateinit var progressDialogUtils: ProgressDialogUtils
    lateinit var dialogHelper: SettingFunctions
    lateinit var novaNoteAlert: NovaNoteAlert

    companion object {
        /**
         * Starting value of adsShownCount.
         */
        const val INITIAL_VALUE = 0

        /**
         * Writes the bitmap into the shared Pictures/<folderName> collection through MediaStore,
         * and does nothing at all below API 29. It first queries for an existing row with a
         * matching path and name. If one exists, it reports the location and writes nothing;
         * otherwise it inserts a new row and streams the JPEG into it. Results and errors are
         * reported as snackbars on the coordinator view.
         */
        fun saveToMediaStore(
            activity: OneplusFullScreenWallpaper,
            bitmap: Bitmap,
            folderName: String,
            currentItem: Int,
            fileNumber: Int
        ) {
            if (Build.VERSION.SDK_INT >=29){
                // Zero padding depends on currentItem, not on fileNumber. With an app name "<name>",
                // currentItem 3 gives "<name>_04.jpg" and currentItem 12 gives "<name>_13.jpg".
                // Spaces in the app name become underscores.
                val wall = if (currentItem <=9){
                    activity.getString(R.string.app_name).replace(" ","_")+"_0"
                }else{
                    activity.getString(R.string.app_name).replace(" ","_")+"_"
                }
                val values = ContentValues()
                val displayName =wall + fileNumber + ".jpg"
                // Relative path as MediaStore stores it, such as "Pictures/<folderName>". The same
                // string goes into RELATIVE_PATH below, so the lookup and the insert agree.
                val relativeLocation = Environment.DIRECTORY_PICTURES + "/" + folderName
                val projection = arrayOf(MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.RELATIVE_PATH)
                // Both arguments are wrapped in % wildcards, so a row counts as a match when its
                // path and display name contain these strings, not only when they are equal.
                val selection = MediaStore.Images.Media.RELATIVE_PATH + " like ? and " + MediaStore.Images.Media.DISPLAY_NAME + " like ?"
                val selectionArgs = arrayOf("%"+relativeLocation+"%","%"+displayName+"%")
                val cursor = activity.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,selection, selectionArgs, null)
                // use closes the cursor right after reading its count. A count above zero is taken
                // as the image already being saved, so a repeat download of the same page only
                // shows where it is.
                if (cursor!!.use { it.count }> 0){
                    SnackbarUtils.showMessage(
                        activity.findCachedView(R.id.coordinator) as CoordinatorLayout,
                        activity.getString(R.string.storage_location_text) + "/" + Environment.DIRECTORY_PICTURES + "/" + folderName + "/" + displayName
                    )
                }else{
                    // TITLE and DISPLAY_NAME both get the generated file name, and RELATIVE_PATH
                    // places the new row under Pictures/<folderName>.
                    values.put(MediaStore.MediaColumns.TITLE,displayName)
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME,displayName)
                    values.put(MediaStore.Images.Media.MIME_TYPE,"image/jpeg")
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH,Environment.DIRECTORY_PICTURES+"/"+folderName)
                    val contentResolver = activity.contentResolver
                    // insert returns the content URI of the new row, or null. With null, no stream
                    // is opened and outputStream stays null when it reaches compress.
                    val uri = contentResolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),values)
                    var outputStream: OutputStream?
                    try{
                        outputStream = uri?.let { contentResolver.openOutputStream(it) }
                        // Quality 100 is the top of the 0..100 JPEG scale, so the file keeps as
                        // much detail as JPEG allows, at the largest size.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100,outputStream)
                        outputStream?.flush()
                        outputStream?.close()
                        // Success message is storage_location_text followed by the path, for
                        // example "<text>/Pictures/<folder>/<name>_01.jpg" for the first page.
                        SnackbarUtils.showMessage(
                            activity.findCachedView(R.id.coordinator) as CoordinatorLayout,
                            activity.getString(R.string.storage_location_text) + "/" + Environment.DIRECTORY_PICTURES + "/" + folderName + "/" + displayName
                        )
                    } catch (e: FileNotFoundException) {
                        // Error style: error icon and white centered text.
                        Snackbar.make(activity.findCachedView(R.id.coordinator) as CoordinatorLayout, e.message.toString(), Snackbar.LENGTH_SHORT).apply {
                            view.setBackgroundColor(Color.parseColor("#5C0202"))
                            view.findViewById<TextView>(R.id.snackbar_text).apply {
                                setTextColor(Color.WHITE)
                                setCompoundDrawablesWithIntrinsicBounds(R.drawable.error_icon, 0, 0, 0)
                                compoundDrawablePadding = 15
                                gravity = Gravity.CENTER
                            }
                            setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                        }.show()
                    } catch (e: Exception) {
                        // Any other exception from the write, including from flush or close, ends
                        // here and shows its message in the same error style.
                        Snackbar.make(activity.findCachedView(R.id.coordinator) as CoordinatorLayout, e.message.toString(), Snackbar.LENGTH_SHORT).apply {
                            view.setBackgroundColor(Color.parseColor("#5C0202"))
                            view.findViewById<TextView>(R.id.snackbar_text).apply {
                                setTextColor(Color.WHITE)
                                setCompoundDrawablesWithIntrinsicBounds(R.drawable.error_icon, 0, 0, 0)
                                compoundDrawablePadding = 15
                                gravity = Gravity.CENTER
                            }
                            setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                        }.show()
                    }
                }
            }
        }

        /**
         * Pre-API-29 counterpart of saveToMediaStore: writes the JPEG straight to <external
         * storage root>/<folderName>/ and does nothing on API 29 and up. An existing file with the
         * same name is deleted first, so saving a page again replaces the old file instead of
         * being skipped. The file is then handed to the media scanner so gallery apps can find it.
         */
        fun saveToFile(
            activity: OneplusFullScreenWallpaper,
            bitmap: Bitmap,
            folderName: String,
            currentItem: Int,
            fileNumber: Int
        ) {
            if (Build.VERSION.SDK_INT < 29) {
                val baseDir = Environment.getExternalStorageDirectory()
                val folder = File("${baseDir.absolutePath}/$folderName/")
                // mkdirs also creates missing parent folders. Its result is ignored, and a folder
                // that already exists is left as is.
                folder.mkdirs()
                val wall = if (currentItem <= 9){
                    activity.getString(R.string.app_name).replace(" ", "_")+"_0"
                }else{
                    activity.getString(R.string.app_name).replace(" ", "_")+"_"
                }
                // Same naming as saveToMediaStore: with currentItem 0 and fileNumber 1, the name
                // is "<name>_01.jpg", with spaces in the app name replaced by underscores.
                val file = File(folder, wall + fileNumber + ".jpg")
                if (file.exists()) file.delete()
                try {
                    // createNewFile needs the folder to exist; if it does not, the IOException
                    // lands in the generic catch below, which shows its message.
                    file.createNewFile()
                    val fos = FileOutputStream(file)
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                    fos.flush()
                    fos.close()
                    // Success snackbar shows the absolute path of the written file, with the check
                    // icon.
                    Snackbar.make(activity.findCachedView(R.id.coordinator) as CoordinatorLayout, file.absolutePath, Snackbar.LENGTH_SHORT).apply {
                        view.setBackgroundColor(Color.parseColor("#035106"))
                        view.findViewById<TextView>(R.id.snackbar_text).apply {
                            setTextColor(Color.WHITE)
                            setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check, 0, 0, 0)
                            compoundDrawablePadding = 15
                            gravity = Gravity.CENTER
                        }
                        setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                    }.show()
                } catch (e: FileNotFoundException) {
                    // A FileNotFoundException from FileOutputStream shows the fixed text "File Not
                    // Found" rather than the exception message.
                    Snackbar.make(activity.findCachedView(R.id.coordinator) as CoordinatorLayout, "File Not Found", Snackbar.LENGTH_SHORT).apply {
                        view.setBackgroundColor(Color.parseColor("#5C0202"))
                        view.findViewById<TextView>(R.id.snackbar_text).apply {
                            setTextColor(Color.WHITE)
                            setCompoundDrawablesWithIntrinsicBounds(R.drawable.error_icon, 0, 0, 0)
                            compoundDrawablePadding = 15
                            gravity = Gravity.CENTER
                        }
                        setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                    }.show()
                } catch (e: Exception) {
                    Snackbar.make(activity.findCachedView(R.id.coordinator) as CoordinatorLayout, e.message.toString(), Snackbar.LENGTH_SHORT).apply {
                        view.setBackgroundColor(Color.parseColor("#5C0202"))
                        view.findViewById<TextView>(R.id.snackbar_text).apply {
                            setTextColor(Color.WHITE)
                            setCompoundDrawablesWithIntrinsicBounds(R.drawable.error_icon, 0, 0, 0)
                            compoundDrawablePadding = 15
                            gravity = Gravity.CENTER
                        }
                        setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                    }.show()
                }
                // Runs after the try/catch, so the scan is requested even when writing failed;
                // MediaScanListener gets the completion callback.
                MediaScannerConnection.scanFile(activity, arrayOf(file.absolutePath),null, MediaScanListener)
            }
        }

        /**
         * Sets the current pager page as the home wallpaper, scaled by loadScaledBitmap to the
         * size WallpaperManager asks for, and reports the outcome in a snackbar.
         */
        fun setHomeWallpaper(activity: OneplusFullScreenWallpaper) {
            // Set before the attempt, so a failed set still counts toward DownloadTask's ad/review
            // gate.
            activity.homeWallpaperSet = true
            val wallpaperManager = WallpaperManager.getInstance(activity)

            // setBitmap declares IOException. FileNotFoundException extends IOException, so its
            // catch must stay above the IOException one, or it would never be reached.
            try {
                // Set the new wallpaper bitmap
                wallpaperManager.setBitmap(activity.loadScaledBitmap(wallpaperManager))
                Snackbar.make(activity.findCachedView(R.id.coordinator) as CoordinatorLayout, activity.getString(R.string.set_success_home_screen), Snackbar.LENGTH_SHORT).apply {
                    view.setBackgroundColor(Color.parseColor("#035106"))
                    view.findViewById<TextView>(R.id.snackbar_text).apply {
                        setTextColor(Color.WHITE)
                        setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check, 0, 0, 0)
                        compoundDrawablePadding = 15
                        gravity = Gravity.CENTER
                    }
                    setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                }.show()
            } catch (e: NullPointerException) {
                // A NullPointerException thrown inside the try shows its own message instead of
                // the failure string.
                Snackbar.make(activity.findCachedView(R.id.coordinator) as CoordinatorLayout, e.message.toString(), Snackbar.LENGTH_SHORT).apply {
                    view.setBackgroundColor(Color.parseColor("#5C0202"))
                    view.findViewById<TextView>(R.id.snackbar_text).apply {
                        setTextColor(Color.WHITE)
                        setCompoundDrawablesWithIntrinsicBounds(R.drawable.error_icon, 0, 0, 0)
                        compoundDrawablePadding = 15
                        gravity = Gravity.CENTER
                    }
                    setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                }.show()
            } catch (e2: FileNotFoundException) {
                Snackbar.make(activity.findCachedView(R.id.coordinator) as CoordinatorLayout, e2.message.toString(), Snackbar.LENGTH_SHORT).apply {
                    view.setBackgroundColor(Color.parseColor("#5C0202"))
                    view.findViewById<TextView>(R.id.snackbar_text).apply {
                        setTextColor(Color.WHITE)
                        setCompoundDrawablesWithIntrinsicBounds(R.drawable.error_icon, 0, 0, 0)
                        compoundDrawablePadding = 15
                        gravity = Gravity.CENTER
                    }
                    setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                }.show()
            } catch (e3: IOException) {
                // Other IO errors show the fixed set_failed__home_screen string rather than the
                // exception text.
                Snackbar.make(activity.findCachedView(R.id.coordinator) as CoordinatorLayout,activity.getString(R.string.set_failed__home_screen), Snackbar.LENGTH_SHORT).apply {
                    view.setBackgroundColor(Color.parseColor("#5C0202"))
                    view.findViewById<TextView>(R.id.snackbar_text).apply {
                        setTextColor(Color.WHITE)
                        setCompoundDrawablesWithIntrinsicBounds(R.drawable.error_icon, 0, 0, 0)
                        compoundDrawablePadding = 15
                        gravity = Gravity.CENTER
                    }
                    setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                }.show()
            }
        }
        /**
         * Decides after a download whether to show an interstitial, open the in-app review flow,
         * or do nothing, and vibrates once in every branch. When online, a draw of 0 (one chance
         * in three) takes the ad branch; otherwise the review flow opens only if the download
         * counter is 8 or more. For example, counter 9 with draw 2 opens the review and resets the
         * counter to 1, while counter 5 with draw 2 shows nothing.
         */
        fun showRatingOrAds(activity: OneplusFullScreenWallpaper){

            // Uniform draw of 0, 1 or 2; only 0 leads to the ad branch.
            val draw = Random().nextInt(3)

            val sharedPref = activity.getSharedPreferences("Show_ratting_Dialog", Context.MODE_PRIVATE)
            // Read only for the debug log; the review decision below reads the preference again.
            val number = sharedPref.getInt("Show_ratting_Dialog_Key", 0)
            Log.d("TAG", "number $number")

            // activeNetworkInfo may be null, in which case the ?. chain yields null and the
            // comparison with true gives false.
            val isNetworkAvailable = (activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true

            val logMessage = if (isNetworkAvailable) {
                // Reads the connection state again right after the check above, so in the usual
                // case it is true here.
                val isConnected = (activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
                // With isConnected true, this reduces to draw == 0.
                val showAd = isConnected == (draw == 0)

                if (showAd) {
                    activity.vibrate()
                    // Returns before any ad state changes if the activity is closing or adsLoader
                    // was never assigned; the log at the end is skipped too.
                    if (activity.isFinishing || !activity::adsLoader.isInitialized) return
                    // Cleared before checking for a loaded ad, so even when no interstitial is
                    // ready, the back-press ad is turned off.
                    activity.adsEnabled = false
                    // No loaded interstitial: leave without showing or counting.
                    if (activity.adsLoader.interstitialAd == null) return
                    // The count is raised only after show() is called, inside the log string, so
                    // it tracks shows reached rather than attempts.
                    activity.adsLoader.show()
                    "Show Ads Maximum Ads : ${++activity.adsShownCount}"
                } else {
                    // 8 is compared against the counter that DownloadTask raises after each
                    // finished download.
                    val reviewDue = activity.getSharedPreferences("Show_ratting_Dialog", Context.MODE_PRIVATE).getInt("Show_ratting_Dialog_Key", 0) >= 8

                    activity.vibrate()

                    // With a live connection this equals reviewDue, so the review flow opens only at 8
                    // or more, and below that nothing is shown.
                    if (isConnected == reviewDue) {
                        // Leave without touching preferences when the activity is closing.
                        if (activity.isFinishing) return

                        activity.adsEnabled = false

                        // Resets the counter to 1, not 0, before asking for the flow, so seven
                        // more completed downloads (1 to 8) are needed before the review branch
                        // can be taken again.
                        val editor: SharedPreferences.Editor = activity.getSharedPreferences("Show_ratting_Dialog", Context.MODE_PRIVATE).edit()
                        editor.putInt("Show_ratting_Dialog_Key", 1)
                        editor.apply()

                        // requestReviewFlow is asynchronous; ReviewCompleteListener receives the
                        // finished request together with the manager and the activity.
                        val reviewManager = ReviewManagerFactory.create(activity)
                        val request = reviewManager.requestReviewFlow()
                        request.addOnCompleteListener(ReviewCompleteListener(reviewManager, activity))

                        "Show Ratting Dialog"
                    } else {
                        "Else Nothing Show"
                    }
                }
            } else {
                // Offline: only the vibration happens, with no ad and no review.
                activity.vibrate()
                "Else 1 Nothing Show"
            }

            // Reached by every path except the early returns in the ad branch.
            Log.d("TAG", logMessage)
        }
    }

    /**
     * AsyncTask wrapper that shows the progress dialog with message on the main thread, runs task
     * on a background thread, and dismisses the dialog afterwards. Exceptions from task are caught
     * in doInBackground, so onPostExecute still runs.
     */
    @SuppressLint("StaticFieldLeak")
    inner class ProgressTask(
        val message: String,
        val task: () -> Unit
    ) : AsyncTask<String, Void, Void>() {

        /**
         * The isFinishing check avoids showing a dialog on an activity that is already closing.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            if (!isFinishing){
                progressDialogUtils.show(message)
            }
        }

        /**
         * Any Exception from task is caught and turned into an error snackbar plus a dialog
         * dismissal. The method returns null either way, because Void carries no result.
         */
        override fun doInBackground(vararg params: String?): Void? {
            return try {
                task()
                null
            } catch (e: Exception) {
                Snackbar.make(findCachedView(R.id.coordinator) as CoordinatorLayout, e.message.toString(), Snackbar.LENGTH_SHORT).apply {
                    view.setBackgroundColor(Color.parseColor("#5C0202"))
                    view.findViewById<TextView>(R.id.snackbar_text).apply {
                        setTextColor(Color.WHITE)
                        setCompoundDrawablesWithIntrinsicBounds(R.drawable.error_icon, 0, 0, 0)
                        compoundDrawablePadding = 15
                        gravity = Gravity.CENTER
                    }
                    setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                }.show()
                if (!isFinishing){
                    progressDialogUtils.dismiss()
                }
                null
            }
        }

        /**
         * Dismisses only when the activity is neither destroyed nor finishing.
         */
        override fun onPostExecute(result: Void?) {
            if (!isDestroyed && !isFinishing){
                progressDialogUtils.dismiss()
            }
        }
    }

    /**
     * Same progress and background flow as ProgressTask; downloadWallpaper uses it for every save.
     * Its onPostExecute also advances the download counter and may schedule showRatingOrAds.
     * context is used only for the preference access in onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    inner class DownloadTask(
        val context: Context,
        val message: String,
        val task: () -> Unit
    ) : AsyncTask<String, Void, Void>() {

        override fun onPreExecute() {
            super.onPreExecute()
            if (!isFinishing){
                progressDialogUtils.show(message)
            }
        }

        override fun doInBackground(vararg params: String?): Void? {
            return try {
                task()
                null
            } catch (e: Exception) {
                Snackbar.make(findCachedView(R.id.coordinator) as CoordinatorLayout, e.message.toString(), Snackbar.LENGTH_SHORT).apply {
                    view.setBackgroundColor(Color.parseColor("#5C0202"))
                    view.findViewById<TextView>(R.id.snackbar_text).apply {
                        setTextColor(Color.WHITE)
                        setCompoundDrawablesWithIntrinsicBounds(R.drawable.error_icon, 0, 0, 0)
                        compoundDrawablePadding = 15
                        gravity = Gravity.CENTER
                    }
                    setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                }.show()
                if (!isFinishing){
                    progressDialogUtils.dismiss()
                }
                null
            }
        }

        /**
         * Runs on the main thread after every task, including one whose task threw, since
         * doInBackground swallows the exception. The counter in "Show_ratting_Dialog" goes up by
         * one before any lifecycle check, so it advances even if the activity was destroyed
         * meanwhile. Example: a stored 7 becomes 8, which makes the next showRatingOrAds eligible
         * for the review flow.
         */
        override fun onPostExecute(result: Void?) {
            var sharedPref = context.getSharedPreferences("Show_ratting_Dialog", Context.MODE_PRIVATE)
            var editor: SharedPreferences.Editor = sharedPref.edit()

            var number = context.getSharedPreferences("Show_ratting_Dialog", Context.MODE_PRIVATE).getInt("Show_ratting_Dialog_Key", 0)+1
            editor.putInt("Show_ratting_Dialog_Key", number)
            editor.apply()

            // The dialog dismissal and the ad/review step are skipped once the activity is
            // destroyed.
            if (!isDestroyed){
                if (!isFinishing){
                    progressDialogUtils.dismiss()
                }
                Log.d("TAG", "Ads Showing $adsShownCount")

                // The post-download ad/review step runs only while adsShownCount is 0 to 3.
                if (adsShownCount <=3){
                    // Boolean flag stored under "PERMISSION"/"PERMISSIONKEY"; false when never
                    // written.
                    val sharedPrefs: SharedPreferences = getSharedPreferences("PERMISSION", Context.MODE_PRIVATE)
                    val hasPermission = sharedPrefs.getBoolean("PERMISSIONKEY", false)

                    if (hasPermission){
                        // Posted to the main looper with a 1000 ms delay, so showRatingOrAds runs
                        // on the main thread one second after this callback returns.
                        Handler(Looper.getMainLooper()).postDelayed({
                            showRatingOrAds(this@OneplusFullScreenWallpaper)
                        },1000)
                    }else{
                        // Without the PERMISSION flag, the step still runs if the home wallpaper
                        // was set, or attempted, during this activity instance.
                        if (homeWallpaperSet){
                            Handler(Looper.getMainLooper()).postDelayed({
                                showRatingOrAds(this@OneplusFullScreenWallpaper)
                            },1000)
                        }else{
                            Log.d("TAG", "Ads Ratting Nothing!")
                        }
                    }
                }
            }
        }
    }


    /**
     * Handles results for request codes 1001, 2000 and 2024, each checked with its own if; codes
     * that match none do nothing. For 1001 and 2000, RESULT_OK shows a success snackbar,
     * RESULT_CANCELED only logs, and any other result code shows a failure snackbar.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                Snackbar.make(findCachedView(R.id.coordinator) as CoordinatorLayout, "Wallpaper Set Success", Snackbar.LENGTH_SHORT).apply {
                    view.setBackgroundColor(Color.parseColor("#035106"))
                    view.findViewById<TextView>(R.id.snackbar_text).apply {
                        setTextColor(Color.WHITE)
                        setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check, 0, 0, 0)
                        compoundDrawablePadding = 15
                        gravity = Gravity.CENTER
                    }
                    setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                }.show()
            } else if (resultCode == RESULT_CANCELED) {
                Log.i("Tag", "Wallpaper set Canceled")
            } else {
                Snackbar.make(findCachedView(R.id.coordinator) as CoordinatorLayout, "Wallpaper Set Failed", Snackbar.LENGTH_SHORT).apply {
                    view.setBackgroundColor(Color.parseColor("#5C0202"))
                    val snackBarView: TextView = view.findViewById(R.id.snackbar_text)
                    snackBarView.setTextColor(Color.WHITE)
                    snackBarView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.error_icon, 0, 0, 0)
                    snackBarView.compoundDrawablePadding = 15
                    snackBarView.gravity = Gravity.CENTER
                    setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                }.show()
            }
        }
        if (requestCode == 2000) {
            if (resultCode == RESULT_OK) {
                Snackbar.make(findCachedView(R.id.coordinator) as CoordinatorLayout, "Wallpaper Share Completed", Snackbar.LENGTH_SHORT).apply {
                    view.setBackgroundColor(Color.parseColor("#035106"))
                    view.findViewById<TextView>(R.id.snackbar_text).apply {
                        setTextColor(Color.WHITE)
                        setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check, 0, 0, 0)
                        compoundDrawablePadding = 15
                        gravity = Gravity.CENTER
                    }
                    setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                }.show()
            } else if (resultCode == RESULT_CANCELED) {
                Log.i("Tag", "Share Canceled")
            } else {
                Snackbar.make(findCachedView(R.id.coordinator) as CoordinatorLayout, "Wallpaper Share Failed", Snackbar.LENGTH_SHORT).apply {
                    view.setBackgroundColor(Color.parseColor("#5C0202"))
                    val snackBarView: TextView = view.findViewById(R.id.snackbar_text)
                    snackBarView.setTextColor(Color.WHITE)
                    snackBarView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.error_icon, 0, 0, 0)
                    snackBarView.compoundDrawablePadding = 15
                    snackBarView.gravity = Gravity.CENTER
                    setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                }.show()
            }
        }
        // 2024 reacts only to RESULT_OK with a "tag" extra of "lock", "home" or "home_and_lock",
        // each mapped to its own success string. Any other tag, a missing tag, or a non-OK result
        // shows nothing.
        if (requestCode == 2024) {
            if (resultCode == RESULT_OK) {
                val tag = data?.getStringExtra("tag")
                if (tag != null) {
                    when (tag) {
                        "lock" -> Snackbar.make(
                            findCachedView(R.id.coordinator) as CoordinatorLayout,
                            getString(R.string.set_success_lock_screen),
                            Snackbar.LENGTH_SHORT
                        ).apply {
                            view.setBackgroundColor(Color.parseColor("#035106"))
                            view.findViewById<TextView>(R.id.snackbar_text).apply {
                                setTextColor(Color.WHITE)
                                setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check, 0, 0, 0)
                                compoundDrawablePadding = 15
                                gravity = Gravity.CENTER
                            }
                            setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                        }.show()
                        "home" -> Snackbar.make(
                            findCachedView(R.id.coordinator) as CoordinatorLayout,
                            getString(R.string.set_success_home_screen),
                            Snackbar.LENGTH_SHORT
                        ).apply {
                            view.setBackgroundColor(Color.parseColor("#035106"))
                            view.findViewById<TextView>(R.id.snackbar_text).apply {
                                setTextColor(Color.WHITE)
                                setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check, 0, 0, 0)
                                compoundDrawablePadding = 15
                                gravity = Gravity.CENTER
                            }
                            setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                        }.show()
                        "home_and_lock" -> Snackbar.make(
                            findCachedView(R.id.coordinator) as CoordinatorLayout,
                            getString(R.string.set_success_home_and_lock_screen),
                            Snackbar.LENGTH_SHORT
                        ).apply {
                            view.setBackgroundColor(Color.parseColor("#035106"))
                            view.findViewById<TextView>(R.id.snackbar_text).apply {
                                setTextColor(Color.WHITE)
                                setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check, 0, 0, 0)
                                compoundDrawablePadding = 15
                                gravity = Gravity.CENTER
                            }
                            setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                        }.show()
                    }
                }
            }
        }
    }

    /**
     * When online and with adsLoader assigned, shows an interstitial with one chance in two while
     * adsEnabled is still true. super.onBackPressed() runs in every case, so the ad never consumes
     * the back press.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val random = Random()
        val isNetworkAvailable =
            (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true

        if (isNetworkAvailable && ::adsLoader.isInitialized) {
            if (random.nextInt(2) == 0 && adsEnabled) {
                adsLoader.show()
            }
        }

        super.onBackPressed()
    }

    /**
     * Only request code 1026, the one downloadWallpaper uses, is handled. Instead of reading
     * grantResults, it rechecks READ_EXTERNAL_STORAGE and reruns downloadWallpaper when the device
     * is on API 23 to 28 and the permission is now granted; otherwise it shows a "Permission
     * Denied!" toast.
     */
    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            1026 -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= 28 &&
                    checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                ) {
                    downloadWallpaper()
                } else {
                    Toast.makeText(this, "Permission Denied!", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Order matters here: the layout is set before any findCachedView lookup, the helper objects
     * exist before the button listeners are attached, and vibrator is assigned last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wallpaper_full_screen_activity_oneplus)
        supportActionBar?.hide()
        progressDialogUtils = ProgressDialogUtils(this)
        dialogHelper = SettingFunctions(this)
        novaNoteAlert = NovaNoteAlert(this)
        try {
            // Starting page comes from the "wallpaperPosition" extra, or 0 when it is missing.
            val position = intent.getIntExtra("wallpaperPosition", 0)
            val adapter = WallpaperPagerAdapter(this, WallpaperRepository.getWallpapers(this))
            (findCachedView(R.id.viewpager2) as ViewPager2).adapter = adapter
            (findCachedView(R.id.viewpager2) as ViewPager2).setCurrentItem(position, false)
            (findCachedView(R.id.viewpager2) as ViewPager2).currentItem = position
        } catch (e: NullPointerException) {
            // A NullPointerException during pager setup is shown as a toast, and onCreate goes on
            // to wire the buttons.
            Toast.makeText(this, e.message.toString(), Toast.LENGTH_LONG).show()
        }
        (findCachedView(R.id.btn_download) as LinearLayout).setOnClickListener(WallpaperActionListener(this,0))
        (findCachedView(R.id.btn_share) as LinearLayout).setOnClickListener(WallpaperActionListener(this,1))
        (findCachedView(R.id.btn_wallpaper) as LinearLayout).setOnClickListener(WallpaperActionListener(this,2))

        // Looked up with findViewById directly, so this view is not added to viewCache.
        val adContainer = findViewById<FrameLayout>(R.id.ad_view_container)
        PermissionHelper.checkAndRequest(this, AdContainerCallback(this, adContainer))
        // Set up the vibrator to provide haptic feedback
        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }

    /**
     * Saves the current pager page as a JPEG. It refuses with an alert when external storage has
     * fewer than 25,000,000 bytes free, and decodes the page's drawable on the calling thread. It
     * then picks the save path by API level: 23 to 28 needs READ_EXTERNAL_STORAGE or asks for it
     * with request code 1026, 29 and up uses saveToMediaStore, and below 23 uses saveToFile. The
     * file number is currentItem + 1, so page 0 is saved as number 1.
     */
    fun downloadWallpaper() {
            // Check available storage space on the device
            val status = StatFs((Environment.getExternalStorageDirectory()).absolutePath)
            // Free bytes from StatFs are block size times available blocks, for example 4096 ×
            // 1,000,000 = 4,096,000,000. This value is only logged; the check below uses
            // File.freeSpace instead.
            val bytesAvailable = status.blockSizeLong * status.availableBlocksLong
            // Values below 1024 are left in bytes, so the unit of the logged figure depends on its
            // size.
            val kilobytesAvailable = if (bytesAvailable >= 1024) bytesAvailable / 1024 else bytesAvailable
            Log.i("FREESTORAGE", kilobytesAvailable.toString())

            // If available space is less than 25 MB, show an error dialog
        val space = Environment.getExternalStorageDirectory().freeSpace
        Log.i("Space", "Space : $space")
        // The limit is 25,000,000 bytes: 24,999,999 free shows the alert, while 25,000,000 goes on
        // to save.
        if (Environment.getExternalStorageDirectory().freeSpace < 25000000) {
            novaNoteAlert.show(getString(R.string.not_enough_title), "Download Wallpaper "+getString(R.string.not_enough_msg))
            } else {
                try {
                    // Decode the current wallpaper
                    val currentItem = (findCachedView(R.id.viewpager2) as ViewPager2).currentItem
                    // The app name serves both as the target folder name and as the file-name
                    // prefix inside the save helpers.
                    val wallpaperName = getString(R.string.app_name)
                    // Null when the repository has no resource for this page, which ends in the
                    // "Null Pointer" snackbar below.
                    var resId = WallpaperRepository.getWallpaperResId(this, currentItem)
                    // Full-size decode on the calling thread; only the compress and write happen
                    // inside the DownloadTask.
                    val originalBitmap = if (resId != null) BitmapFactory.decodeResource(resources, resId) else null

                    if (originalBitmap != null) {
                        when {
                            // For Android versions between M (23) and P (28), check for storage permission
                            Build.VERSION.SDK_INT>= Build.VERSION_CODES.M && Build.VERSION.SDK_INT< Build.VERSION_CODES.Q -> {
                                // Storage-permission branch for API 23 to 28. When the permission
                                // is missing, it asks for read and write with request code 1026,
                                // and onRequestPermissionsResult calls this method again once read
                                // access is granted.
                                if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.M && Build.VERSION.SDK_INT <=28 && checkSelfPermission(
                                        Manifest.permission.READ_EXTERNAL_STORAGE
                                    ) == PackageManager.PERMISSION_GRANTED
                                ) {
                                    if (Build.VERSION.SDK_INT <Build.VERSION_CODES.Q) {
                                        DownloadTask(this, "Downloading Wallpaper...") {
                                            saveToFile(
                                                this,
                                                originalBitmap,
                                                wallpaperName,
                                                currentItem,
                                                currentItem + 1
                                            )
                                        }.execute()

                                    } else {

                                        DownloadTask(this, "Downloading Wallpaper..."){
                                            saveToMediaStore(
                                                this,
                                                originalBitmap,
                                                wallpaperName,
                                                currentItem,
                                                currentItem + 1
                                            )
                                        }.execute()
                                    }
                                } else {
                                    ActivityCompat.requestPermissions(
                                        this,
                                        arrayOf(
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                        ),
                                        1026
                                    )
                                }
                            }
                            // For Android Q (29) and above, directly save the wallpaper
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                                DownloadTask(this, "Downloading Wallpaper..."){
                                    saveToMediaStore(
                                        this,
                                        originalBitmap,
                                        wallpaperName,
                                        currentItem,
                                        currentItem + 1
                                    )
                                }.execute()

                            }
                            // For Android versions below M (23), directly save the wallpaper
                            Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> {
                                // Runtime permissions do not apply below API 23, so the file is
                                // written with saveToFile without any check.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                    DownloadTask(this, "Downloading Wallpaper...") {
                                        saveToFile(
                                            this,
                                            originalBitmap,
                                            wallpaperName,
                                            currentItem,
                                            currentItem + 1
                                        )
                                    }.execute()

                                } else {
                                    DownloadTask(this, "Downloading Wallpaper..."){
                                        saveToMediaStore(
                                            this,
                                            originalBitmap,
                                            wallpaperName,
                                            currentItem,
                                            currentItem + 1
                                        )
                                    }.execute()

                                }
                            }
                        }
                    } else {
                        // The decode returned null, from a missing resource id or data that could
                        // not be decoded: error snackbar with a fixed text.
                        Snackbar.make(findCachedView(R.id.coordinator) as CoordinatorLayout, "Null Pointer", Snackbar.LENGTH_SHORT).apply {
                            view.setBackgroundColor(Color.parseColor("#5C0202"))

                            view.findViewById<TextView>(R.id.snackbar_text).apply {
                                setTextColor(Color.WHITE)
                                setCompoundDrawablesWithIntrinsicBounds(R.drawable.error_icon, 0, 0, 0)
                                compoundDrawablePadding = 15
                                gravity = Gravity.CENTER
                            }

                            setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                        }.show()
                    }
                } catch (e: NullPointerException) {
                    // A NullPointerException thrown anywhere in the try shows its own message in
                    // the error style.
                    Snackbar.make(findCachedView(R.id.coordinator) as CoordinatorLayout, e.message.toString(), Snackbar.LENGTH_SHORT).apply {
                        view.setBackgroundColor(Color.parseColor("#5C0202"))
                        view.findViewById<TextView>(R.id.snackbar_text).apply {
                            setTextColor(Color.WHITE)
                            setCompoundDrawablesWithIntrinsicBounds(R.drawable.error_icon, 0, 0, 0)
                            compoundDrawablePadding = 15
                            gravity = Gravity.CENTER
                        }
                        setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                    }.show()
                } catch (e2: FileNotFoundException) {
                    Snackbar.make(findCachedView(R.id.coordinator) as CoordinatorLayout, e2.message.toString(), Snackbar.LENGTH_SHORT).apply {
                        view.setBackgroundColor(Color.parseColor("#5C0202"))
                        view.findViewById<TextView>(R.id.snackbar_text).apply {
                            setTextColor(Color.WHITE)
                            setCompoundDrawablesWithIntrinsicBounds(R.drawable.error_icon, 0, 0, 0)
                            compoundDrawablePadding = 15
                            gravity = Gravity.CENTER
                        }
                        setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                    }.show()
                }
            }


    }

    /**
     * Returns a File in the app-specific external files directory when external storage is
     * mounted, otherwise in the internal filesDir. It only builds the path and does not create the
     * file.
     */
    fun getWallpaperFile(fileName: String): File {
        val isExternalStorageAvailable = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
        return if (isExternalStorageAvailable) {
            File(getExternalFilesDir(null), fileName)
        } else {
            File(filesDir, fileName)
        }
    }

    /**
     * 80 ms haptic pulse: a VibrationEffect one-shot with default amplitude on API 26 and up, and
     * the older vibrate(long) call below that.
     */
    fun vibrate() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(80, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(80)
            }
        }

    /**
     * Dismisses the progress dialog before the activity is torn down, which covers a task still
     * running when the activity closes.
     */
    override fun onDestroy() {
        progressDialogUtils.dismiss()
        super.onDestroy()
    }

    /**
     * Builds the bitmap that setHomeWallpaper uses, from the current pager page. It suggests the
     * screen size to WallpaperManager, reads back the desired minimum width and height, decodes
     * the page's raw resource in full and scales it to exactly that size with filtering, so the
     * aspect ratio is not kept. Example: if the manager reports 1080×2400, a 2000×3000 image
     * becomes 1080×2400.
     */
    fun loadScaledBitmap(wallpaperManager: WallpaperManager): Bitmap {
        val currentItem = (findCachedView(R.id.viewpager2) as ViewPager2).currentItem
        val metrics = applicationContext.resources.displayMetrics
        val screenHeight = metrics.heightPixels
        // suggestDesiredDimensions is only a hint; the size actually used comes from
        // desiredMinimumWidth and desiredMinimumHeight, read next.
        wallpaperManager.suggestDesiredDimensions(applicationContext.resources.displayMetrics.widthPixels, screenHeight)
        val bitmapWidth = wallpaperManager.desiredMinimumWidth
        val bitmapHeight = wallpaperManager.desiredMinimumHeight

        val resId = WallpaperRepository.getWallpaperResId(this, currentItem)

        // A null resId gives a null stream here.
        var stream = resId?.let { resources.openRawResource(it) }

        // use closes the stream after decoding, and it also works when the stream is null.
        val bitmap = stream.use { BitmapFactory.decodeStream(it) }
        return Bitmap.createScaledBitmap(bitmap, bitmapWidth, bitmapHeight, true)
    }


}
