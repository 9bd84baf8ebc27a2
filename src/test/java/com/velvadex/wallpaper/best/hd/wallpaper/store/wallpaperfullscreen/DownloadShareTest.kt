/*
 * Tests the viewer's download and share buttons, whose work runs in AsyncTasks held until
 * runTasks. A download adds a JPEG to the MediaStore images collection, named after the
 * wallpaper's position, and shows a snackbar with where it was saved. Downloading a wallpaper
 * already saved adds no second row but shows the path again. When the storage check fails, both
 * buttons raise a "not enough" alert instead of saving or sharing. A share writes a PNG served by
 * the app's FileProvider and starts a chooser for a result with code 2000. The result code then
 * picks the snackbar text.
 */
package com.velvadex.wallpaper.best.hd.wallpaper.store.wallpaperfullscreen

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.velvadex.wallpaper.best.hd.wallpaper.store.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.nio.file.Paths

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DownloadShareTest {

    /**
     * Reads every row of the external images collection, keyed by display name, with each file's
     * bytes; two rows with one name would keep only the last.
     */
    private fun savedRows(activity: Activity): Map<String, ByteArray> {
        val resolver = activity.contentResolver
        val rows = mutableMapOf<String, ByteArray>()
        resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME), null, null, null)!!.use {
            while (it.moveToNext()) {
                // Each row's content URI is built from its _ID column, read as column 0 of the
                // projection.
                val uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, it.getLong(0).toString())
                rows[it.getString(1)] = resolver.openInputStream(uri)!!.use { input -> input.readBytes() }
            }
        }
        return rows
    }

    @Test
    fun downloadSavesEachWallpaperOnceAndShowsWhere() {
        val activity = launchViewer(0)
        activity.findViewById<android.view.View>(R.id.btn_download).performClick()
        runTasks()
        // Moving the pager without animation makes the next press act on the second wallpaper,
        // which is saved as _02.
        activity.findViewById<ViewPager2>(R.id.viewpager2).setCurrentItem(1, false)
        activity.findViewById<android.view.View>(R.id.btn_download).performClick()
        runTasks()

        val rows = savedRows(activity)
        assertEquals(setOf("HD_Wallpapers_01.jpg", "HD_Wallpapers_02.jpg"), rows.keys)
        // Every saved file must start with FF D8, the JPEG start-of-image marker.
        rows.values.forEach { assertTrue(it.size > 2 && it[0] == 0xFF.toByte() && it[1] == 0xD8.toByte()) }
        assertTrue(snackbarTexts(activity).contains("Saved in: /Pictures/HD Wallpapers/HD_Wallpapers_02.jpg"))

        // The pager is still on position 1, so this press repeats a download already made and must
        // leave the row count at 2.
        activity.findViewById<android.view.View>(R.id.btn_download).performClick()
        runTasks()
        assertEquals(2, savedRows(activity).size)
        assertTrue(snackbarTexts(activity).contains("Saved in: /Pictures/HD Wallpapers/HD_Wallpapers_02.jpg"))
    }

    @Test
    fun lowSpaceShowsTheAlertInsteadOfSaving() {
        val activity = launchViewer(0)
        // The test points external storage at a folder that does not exist, and this is what makes
        // the viewer report too little space.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/no/such/storage"))
        activity.findViewById<android.view.View>(R.id.btn_download).performClick()
        // Both presses are queued before runTasks, so both tasks run before the checks below.
        activity.findViewById<android.view.View>(R.id.btn_share).performClick()
        runTasks()

        val alert = ShadowDialog.getLatestDialog()
        assertTrue(alert.isShowing)
        // The alert's message is "Download Wallpaper " followed by the not_enough_msg string.
        assertEquals("Download Wallpaper " + activity.getString(R.string.not_enough_msg), alert.findViewById<TextView>(android.R.id.message).text.toString())
        assertTrue(savedRows(activity).isEmpty())
        // No row and no chooser: neither button's work went ahead.
        assertEquals(null, shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun shareOffersThePngThroughTheProviderAndReportsTheResult() {
        val activity = launchViewer(2)
        activity.findViewById<android.view.View>(R.id.btn_share).performClick()
        runTasks()

        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(2000, started.requestCode)
        assertEquals(Intent.ACTION_CHOOSER, started.intent.action)
        // The chooser wraps the send intent in EXTRA_INTENT, and that inner intent carries the
        // file's URI.
        val share = started.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.velvadex.wallpaper.best.hd.wallpaper.store.provider", uri.authority)
        val png = activity.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        // The first four bytes are checked against the PNG signature: 0x89 followed by "PNG".
        assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()), png.copyOf(4))
        val shared = android.graphics.BitmapFactory.decodeByteArray(png, 0, png.size)
        val original = android.graphics.BitmapFactory.decodeResource(activity.resources, R.drawable.wallpaper_3)
        // Position 2 must hold wallpaper_3, and the shared file must decode to exactly its pixels.
        assertTrue(shared.sameAs(original))

        // RESULT_OK is expected to give "Completed"; any other code, such as RESULT_FIRST_USER
        // below, gives "Failed".
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(snackbarTexts(activity).contains("Wallpaper Share Completed"))
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_FIRST_USER, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(snackbarTexts(activity).contains("Wallpaper Share Failed"))
    }
}
