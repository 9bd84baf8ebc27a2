/*
 * Writes the wallpaper shown on the pager to a PNG file and opens a chooser so another app can
 * take it as attached data. The job follows the same decode, write and FileProvider steps as the
 * crop job, but under its own file name. It then sends an ATTACH_DATA intent carrying the content
 * URI, a MIME type taken from the file extension and a read grant. Steps before the try block are
 * not caught. Inside it, the four handlers are tried in order, and each shows the same styled
 * Snackbar with the exception's message.
 */
package app.wallpaper.share

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.webkit.MimeTypeMap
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
 * Holds only the activity reference, so repeated calls each redo the full export. It must be
 * invoked on the main thread since it reads the pager and shows a Snackbar.
 */
class SetAsWallpaperJob(private val wallpaper: OneplusFullScreenWallpaper) : () -> Unit {
    override operator fun invoke(){


        // decodeResource also yields null for a resource it cannot decode, leading to the same
        // NullPointerException path.
        var bitmap: Bitmap? = null

        // The pager index picks the resource. A null id leaves bitmap null, so compress throws
        // and nothing is offered.
        val resourceID: Int? = WallpaperRepository.getWallpaperResId(wallpaper,wallpaper.findViewById<ViewPager2>(R.id.viewpager2).currentItem)

        if (resourceID != null) {

            bitmap = BitmapFactory.decodeResource(wallpaper.resources, resourceID)

        }




            // Same folder as the crop job. Only the file name below differs, so the two exports
            // never replace each other.
            val filesDir = wallpaper.getWallpaperFile(""+ wallpaper.getString(R.string.app_name) + File.separator + "Wallpaper")



            // The boolean result is ignored; if the folder is still missing, createNewFile throws
            // and the generic handler reports it.
            filesDir.mkdirs()


            val dest = File(filesDir, "wallpaper_uri.png")


            // Removes the previous export so each run writes a fresh wallpaper_uri.png.
            if (dest.exists()) {
                dest.delete()
            }

            try{


                dest.createNewFile()
                // use closes the stream even if compress or flush throws. The PNG quality value is
                // ignored because the format is lossless.
                FileOutputStream(dest).use { fileOutputStream ->
                    bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
                    fileOutputStream.flush()
                }


                // The authority must match a declared FileProvider. A file outside its configured
                // paths makes getUriForFile throw IllegalArgumentException, caught by the last
                // handler.
                val photoURI = FileProvider.getUriForFile(
                    wallpaper, wallpaper.applicationContext?.packageName + ".provider",
                    dest
                )


                // ATTACH_DATA hands the image URI to whichever app the user picks in the chooser.
                val intent1 = Intent("android.intent.action.ATTACH_DATA")
                // Assigning flags replaces any set before. The read grant is what lets the chosen
                // app open the content URI.
                intent1.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

                // For a path ending in wallpaper_uri.png this yields png, which maps to image/png.
                // If either lookup finds nothing, mimeType stays null and the intent carries no
                // type.
                val extension = MimeTypeMap.getFileExtensionFromUrl(dest.absolutePath)
                var mimeType: String? = null
                if (extension != null) {
                    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                }

                // Data and type are set together because calling setData or setType alone clears
                // the other.
                intent1.setDataAndType(photoURI, mimeType)
                intent1.putExtra("mimeType", mimeType)
                // 1001 is the request code the chooser's result comes back with.
                wallpaper.startActivityForResult(
                    Intent.createChooser(intent1, "Set as Wallpaper "),
                    1001
                )


            }catch (anf: ActivityNotFoundException){


                // ActivityNotFoundException gets the first handler. Like the others, it builds the
                // bar from the exception's message and the coordinator view.
                val snackBar = SnackbarFactory.make(
                    anf.message,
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


                // Reached when bitmap is null, because the !! in the try block throws
                // NullPointerException.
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

            }catch (fnf: FileNotFoundException){


                // FileOutputStream throws this when the destination cannot be opened for writing.
                val snackBar = SnackbarFactory.make(
                    fnf.message,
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

            }catch (exception: Exception){


                // Takes everything not matched above, such as an IOException from createNewFile.
                val snackBar = SnackbarFactory.make(
                    exception.message,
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
