/*
 * Writes the wallpaper shown on the pager to a temporary PNG in a Share folder and opens the
 * system share sheet with it. The job decodes the drawable picked through WallpaperRepository,
 * writes it to a fixed file and wraps that file in a FileProvider content URI. It then sends the
 * URI as EXTRA_STREAM in an ACTION_SEND intent, together with a text naming the app. Because the
 * name is fixed, each share replaces the last file. Failures from createNewFile onward end in the
 * same styled error Snackbar, while earlier steps are not caught.
 */
package app.wallpaper.share

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.velvadex.wallpaper.best.hd.wallpaper.store.R
import com.velvadex.wallpaper.best.hd.wallpaper.store.wallpaperfullscreen.OneplusFullScreenWallpaper
import utils.WallpaperRepository

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream

/**
 * Keeps only the activity, so each invocation repeats the whole export. It must run on the main
 * thread because it reads the pager and shows a Snackbar.
 */
class ShareWallpaperJob(private val wallpaper: OneplusFullScreenWallpaper) : () -> Unit {


    override operator fun invoke() {


        // decodeResource returns null for a resource it cannot decode, which fails the same way as
        // a missing id.
        var bitmap: Bitmap? = null

        // A null resource id leaves bitmap null, so compress below throws and nothing is shared.
        val resourceID: Int? = WallpaperRepository.getWallpaperResId(wallpaper,wallpaper.findViewById<ViewPager2>(R.id.viewpager2).currentItem)

        if (resourceID != null) {

            bitmap = BitmapFactory.decodeResource(wallpaper.resources, resourceID)

        }





        // Unlike the crop and set-as jobs, this job uses a Share subfolder, keeping the shared
        // image apart from the wallpaper exports.
        val filesDir =wallpaper.getWallpaperFile(""+ wallpaper.getString(R.string.app_name) + File.separator + "Share")



        // The result is ignored; a folder that could not be made only shows up when createNewFile
        // throws.
        filesDir.mkdirs()


        val dest = File(filesDir, "temporary.png")



        // Removes the previous temporary.png so the new image replaces it.
        if (dest.exists()) {
            dest.delete()
        }

        try{




            dest.createNewFile()
            // use closes the stream even if compress or flush throws. The quality value has no
            // effect on lossless PNG.
            FileOutputStream(dest).use { fileOutputStream ->
                bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)

                fileOutputStream.flush()
            }

            // The authority must match a declared FileProvider; a file outside its paths makes
            // getUriForFile throw IllegalArgumentException into the generic handler.
            val photoURI = FileProvider.getUriForFile(
                wallpaper, wallpaper.applicationContext?.packageName + ".provider",
                dest
            )



            val shareIntent = Intent(Intent.ACTION_SEND)
            // The grants let the receiving app read and write the content URI. setFlags below
            // replaces any flags already on the intent, so all three are combined here.
            val flags =
                (Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            shareIntent.setFlags(flags)
            // The text carries the app name and a store link built from the package name, so
            // receivers that accept text get both alongside the image.
            shareIntent.putExtra(
                Intent.EXTRA_TEXT,
                "Hey Please Check " + wallpaper.getString(R.string.app_name) + " Application \n                                                                  https://play.google.com/store/apps/details?id=" + wallpaper.getPackageName()
            )
            shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI)
            shareIntent.setType("image/*")

            // 2000 is the request code the chooser result returns under.
            wallpaper.startActivityForResult(
                Intent.createChooser(
                    shareIntent,
                    "Share Wallpaper"
                ), 2000
            )


        }catch (fnf: FileNotFoundException){


            // FileOutputStream throws this when temporary.png cannot be opened for writing.
            val snackBar = SnackbarFactory.make(
                fnf.message,
                wallpaper.findViewById(R.id.coordinator),
                "view",
                "massage",
                wallpaper.findViewById(R.id.coordinator),
                Snackbar.LENGTH_SHORT
            )
            // Same styling in every handler: coloured background, white centred text, leading
            // error icon with 15 px padding, and slide animation.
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


            // The !! in the try block throws NullPointerException when no bitmap was decoded.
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


            // Catches the remaining failures, for example an IOException from createNewFile.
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
