/*
 * Tests the crop path that starts from the full-screen viewer. The wallpaper button opens a sheet
 * dialog, and its "crop and set" item starts a background task. That task starts
 * OneplusCropActivity for a result with request code 2024, passing a content URI in the "KEY"
 * extra. Each test builds the crop activity from that same intent, presses one target button, and
 * then checks three things: the bitmap the shadow WallpaperManager holds for each flag, the "tag"
 * in the result, and, in the first test, the viewer's snackbar after the result is handed back.
 * The screen qualifiers fix the screen's shape, so the crop sizes can be predicted.
 */
package com.velvadex.wallpaper.best.hd.wallpaper.store.cropActivity

import android.app.Activity
import android.app.WallpaperManager
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.View
import com.velvadex.wallpaper.best.hd.wallpaper.store.R
import com.velvadex.wallpaper.best.hd.wallpaper.store.wallpaperfullscreen.launchViewer
import com.velvadex.wallpaper.best.hd.wallpaper.store.wallpaperfullscreen.runTasks
import com.velvadex.wallpaper.best.hd.wallpaper.store.wallpaperfullscreen.snackbarTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
class OneplusCropActivityTest {

    /**
     * Gives the bitmap last set for the given flag, or null if nothing was set for it.
     */
    private fun screen(which: Int) = shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).getBitmap(which)

    /** Opens the viewer at position and the crop screen through the sheet's "crop and set". */
    private fun openCrop(position: Int): Pair<Activity, Intent> {
        val viewer = launchViewer(position)
        viewer.findViewById<View>(R.id.btn_wallpaper).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.crop_and_set).performClick()
        // The crop activity is only started once the queued task has run, so
        // nextStartedActivityForResult is read after this.
        runTasks()
        val started = shadowOf(viewer).nextStartedActivityForResult
        assertEquals(2024, started.requestCode)
        assertEquals(OneplusCropActivity::class.java.name, started.intent.component!!.className)
        return viewer to started.intent
    }

    @Test
    fun cropAndSetLockSetsTheCentreOfTheImageAndTheViewerReportsIt() {
        val (viewer, intent) = openCrop(1)
        // The image reaches the crop screen through the app's FileProvider authority, not as a
        // file path.
        assertTrue(intent.getStringExtra("KEY")!!.startsWith("content://com.velvadex.wallpaper.best.hd.wallpaper.store.provider/"))
        val crop = Robolectric.buildActivity(OneplusCropActivity::class.java, intent).setup().get()
        crop.findViewById<View>(R.id.crop_set_lock).performClick()

        // The 90 x 160 image cropped to the 360 x 640 screen's shape keeps all of it.
        val lock = screen(WallpaperManager.FLAG_LOCK)!!
        // The image's 90:160 ratio equals the screen's 360:640 (0.5625 both), so the cropped size
        // equals the source size.
        assertEquals(90 to 160, lock.width to lock.height)
        // (45, 80) is the centre of the 90 x 160 result.
        assertEquals(Color.parseColor("#E53935"), lock.getPixel(45, 80))
        // Setting the lock screen alone leaves the home screen unset.
        assertNull(screen(WallpaperManager.FLAG_SYSTEM))
        val result = shadowOf(crop)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals("lock", result.resultIntent.getStringExtra("tag"))

        // Hands the crop's result to the viewer as the system would, and the viewer then shows the
        // lock-screen success message.
        shadowOf(viewer).receiveResult(intent, result.resultCode, result.resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(snackbarTexts(viewer).contains(viewer.getString(R.string.set_success_lock_screen)))
    }

    @Test
    @Config(qualifiers = "w400dp-h400dp-mdpi")
    fun homeAndBothAnswerWithTheirTagsOnASquareCrop() {
        val (_, intent) = openCrop(0)
        val home = Robolectric.buildActivity(OneplusCropActivity::class.java, intent).setup().get()
        home.findViewById<View>(R.id.crop_set_home).performClick()
        assertEquals("home", shadowOf(home).resultIntent.getStringExtra("tag"))
        val homeBitmap = screen(WallpaperManager.FLAG_SYSTEM)!!
        assertEquals(90 to 90, homeBitmap.width to homeBitmap.height)
        // Home alone leaves the lock screen unset.
        assertNull(screen(WallpaperManager.FLAG_LOCK))

        // The same intent is used for a second crop activity, so the URI must still be readable
        // after the first one.
        val both = Robolectric.buildActivity(OneplusCropActivity::class.java, intent).setup().get()
        both.findViewById<View>(R.id.crop_set_home_and_lock).performClick()
        assertEquals("home_and_lock", shadowOf(both).resultIntent.getStringExtra("tag"))
        // "Both" also sets the lock screen, with the same square crop, so its height is 90.
        assertEquals(90, screen(WallpaperManager.FLAG_LOCK)!!.height)
    }
}
