/*
 * Exports the wallpaper shown on the full-screen pager as a PNG file and opens the crop screen on
 * it. Invoking the job looks up the drawable id for the pager's current position, decodes it,
 * writes it to a fixed file and hands that file's content URI to OneplusCropActivity. The pager
 * lookup, decoding, folder creation and old-file deletion run before the try block, so only the
 * steps from createNewFile on are caught. Each caught failure shows the same styled error Snackbar
 * carrying the exception's message.
 */
package app.wallpaper.share

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.velvadex.wallpaper.best.hd.wallpaper.store.R
import com.velvadex.wallpaper.best.hd.wallpaper.store.cropActivity.OneplusCropActivity
import com.velvadex.wallpaper.best.hd.wallpaper.store.wallpaperfullscreen.OneplusFullScreenWallpaper
import utils.WallpaperRepository

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream

/**
 * Keeps no state besides the activity, so each invocation redoes the whole export. It must run on
 * the main thread because it reads views and shows a Snackbar.
 */
class CropWallpaperJob(private val wallpaper: OneplusFullScreenWallpaper) : () -> Unit {


     override operator fun invoke() {


        // decodeResource also returns null when the resource cannot be decoded, which takes the
        // same failing path as a missing id.
        var bitmap: Bitmap? = null

        // A null resource id leaves bitmap null, so compress below throws and nothing is cropped.
        val resourceID: Int? = WallpaperRepository.getWallpaperResId(wallpaper,wallpaper.findViewById<ViewPager2>(R.id.viewpager2).currentItem)

        if (resourceID != null) {

            bitmap = BitmapFactory.decodeResource(wallpaper.resources, resourceID)

        }





        // The crop and set-as jobs share this Wallpaper folder and differ only in file name, so
        // their exports do not overwrite each other.
        val filesDir = wallpaper.getWallpaperFile(""+ wallpaper.getString(R.string.app_name) + File.separator + "Wallpaper")


        // The result is ignored, so an existing folder is fine; a folder that could not be made
        // only surfaces when createNewFile throws.
        filesDir.mkdirs()


        val dest = File(filesDir, "wallpaper.png")

        if (dest.exists()) {
            dest.delete()
        }


        try{




            dest.createNewFile()
            // use closes the stream even if compress or flush throws. PNG is lossless, so the
            // quality value 100 does not change the output.
            FileOutputStream(dest).use { fileOutputStream ->
                bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)

                fileOutputStream.flush()
            }

            // The authority (package name plus .provider) must match a declared FileProvider. A
            // file outside that provider's paths makes getUriForFile throw
            // IllegalArgumentException, which goes to the generic handler.
            val photoURI = FileProvider.getUriForFile(
                wallpaper, wallpaper.applicationContext?.packageName + ".provider",
                dest
            )


            // setClass names the target directly, so the VIEW action plays no part in resolving
            // it. The URI travels only as the KEY string extra.
            val intent1 = Intent(Intent.ACTION_VIEW)
            intent1.setClass(wallpaper, OneplusCropActivity::class.java)
            intent1.putExtra("KEY", photoURI.toString())

            // 2024 is the request code the crop result returns under.
            wallpaper.startActivityForResult(intent1, 2024)
        }
        catch (fnf: FileNotFoundException){


            // FileOutputStream throws FileNotFoundException when the file cannot be opened for
            // writing.
            val snackBar = SnackbarFactory.make(
                fnf.message,
                wallpaper.findViewById(R.id.coordinator),
                "view",
                "massage",
                wallpaper.findViewById(R.id.coordinator),
                Snackbar.LENGTH_SHORT
            )
            // Every handler styles the bar the same way: coloured background, white centred text,
            // error icon before the text with 15 px padding, and slide animation.
            val snackBarView: View = snackBar.view
            snackBarView.setBackgroundColor(Color.parseColor("#5C0202"))
            val snackBarText: TextView = snackBarView.findViewById(R.id.snackbar_text)
            snackBarText.setTextColor(Color.WHITE)
            snackBarText.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.error_icon,
                0, 0, 0
            )
            snackBarText.compoundDrawablePadding = 15
            snackBarText.gravity = Gravity.CENTER
            snackBar.setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                snackBar.show()

        }catch (np: NullPointerException){


            // The !! above throws NullPointerException when no bitmap was decoded.
            val snackBar = SnackbarFactory.make(
                np.message,
                wallpaper.findViewById(R.id.coordinator),
                "view",
                "massage",
                wallpaper.findViewById(R.id.coordinator),
                Snackbar.LENGTH_SHORT
            )
            val snackBarView: View = snackBar.view
            snackBarView.setBackgroundColor(Color.parseColor("#5C0202"))
            val snackBarText: TextView = snackBarView.findViewById(R.id.snackbar_text)
            snackBarText.setTextColor(Color.WHITE)
            snackBarText.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.error_icon,
                0, 0, 0
            )
            snackBarText.compoundDrawablePadding = 15
            snackBarText.gravity = Gravity.CENTER
            snackBar.setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                snackBar.show()

        }catch (e: Exception){

            // e.message may be null. toString() then logs the text "null".
            Log.i("Tansy",e.message.toString())
            // Catches the rest, for example an IOException from createNewFile or the getUriForFile
            // failure.
            val snackBar = SnackbarFactory.make(
                e.message,
                wallpaper.findViewById(R.id.coordinator),
                "view",
                "massage",
                wallpaper.findViewById(R.id.coordinator),
                Snackbar.LENGTH_SHORT
            )
            val snackBarView: View = snackBar.view
            snackBarView.setBackgroundColor(Color.parseColor("#5C0202"))
            val snackBarText: TextView = snackBarView.findViewById(R.id.snackbar_text)
            snackBarText.setTextColor(Color.WHITE)
            snackBarText.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.error_icon,
                0, 0, 0
            )
            snackBarText.compoundDrawablePadding = 15
            snackBarText.gravity = Gravity.CENTER
            snackBar.setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                snackBar.show()

        }

    }


}
