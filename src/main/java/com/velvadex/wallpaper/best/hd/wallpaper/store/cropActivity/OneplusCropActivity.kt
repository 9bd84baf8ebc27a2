/*
 * Loads the passed image once in onCreate and crops it. The three button handlers share the
 * cropped bitmap and differ only in the WallpaperManager flags, result tag and failure message
 * they pass to setWallpaper. Success returns RESULT_OK and closes the screen; failure leaves it
 * open.
 */
package com.velvadex.wallpaper.best.hd.wallpaper.store.cropActivity

import android.app.WallpaperManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.velvadex.wallpaper.best.hd.wallpaper.store.R
import java.io.IOException

/**
 * Crops the image that CropWallpaperJob hands over (its content URI as a string under "KEY") to
 * the centre part with the screen's shape, shows it, and sets it on the home screen, the lock
 * screen or both. The result carries "tag" = "home", "lock" or "home_and_lock" for request 2024.
 */
class OneplusCropActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.crop_activity_oneplus)
        val uri = Uri.parse(intent.getStringExtra("KEY"))
        // openInputStream may give null, and decodeStream gives null for data it cannot decode;
        // either way the activity finishes before any view is bound.
        val image = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: return finish()
        val cropped = cropToScreen(image)
        findViewById<ImageView>(R.id.crop_image).setImageBitmap(cropped)
        findViewById<Button>(R.id.crop_set_home).setOnClickListener {
            setWallpaper(cropped, WallpaperManager.FLAG_SYSTEM, "home", R.string.set_failed__home_screen)
        }
        findViewById<Button>(R.id.crop_set_lock).setOnClickListener {
            setWallpaper(cropped, WallpaperManager.FLAG_LOCK, "lock", R.string.set_failed_lock_screen)
        }
        findViewById<Button>(R.id.crop_set_home_and_lock).setOnClickListener {
            setWallpaper(cropped, WallpaperManager.FLAG_SYSTEM or WallpaperManager.FLAG_LOCK, "home_and_lock", R.string.set_failed_home_and_lock_screen)
        }
    }

    /**
     * The largest centre part of image whose width to height matches the screen's.
     */
    private fun cropToScreen(image: Bitmap): Bitmap {
        val metrics = resources.displayMetrics
        val screenRatio = metrics.widthPixels.toFloat() / metrics.heightPixels
        var width = image.width
        var height = image.height
        // Example on a 1080 by 1920 screen (ratio 0.5625): a 2000 by 2000 image is too wide, so
        // width becomes 1125 and the crop starts at x 437. A 900 by 2000 image keeps its width,
        // height becomes 1600 and the crop starts at y 200.
        if (width.toFloat() / height > screenRatio) {
            width = (height * screenRatio).toInt()
        } else {
            height = (width / screenRatio).toInt()
        }
        // The offsets centre the kept part; integer division drops the half pixel when the
        // difference is odd.
        return Bitmap.createBitmap(image, (image.width - width) / 2, (image.height - height) / 2, width, height)
    }

    private fun setWallpaper(bitmap: Bitmap, which: Int, tag: String, failedMessage: Int) {
        try {
            // A null crop hint uses the whole bitmap, true allows backup, and which selects home,
            // lock or both.
            WallpaperManager.getInstance(this).setBitmap(bitmap, null, true, which)
            setResult(RESULT_OK, Intent().putExtra("tag", tag))
            finish()
        } catch (e: IOException) {
            // Only IOException is caught; the activity stays open so another button can be tried.
            Toast.makeText(this, getString(failedMessage), Toast.LENGTH_LONG).show()
        }
    }
}
