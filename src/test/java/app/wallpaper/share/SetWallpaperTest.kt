/*
 * Robolectric tests of the viewer's set-wallpaper sheet. Each test opens the viewer at a wallpaper
 * position, taps one sheet option and runs the queued tasks. It then checks the shadow
 * WallpaperManager, the started intent or the snackbar text. Native graphics mode gives bitmaps
 * real pixels, so each test wallpaper is identified by the colour of its pixel at (0, 0).
 */
package app.wallpaper.share

import android.app.Activity
import android.app.WallpaperManager
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.velvadex.wallpaper.best.hd.wallpaper.store.R
import com.velvadex.wallpaper.best.hd.wallpaper.store.wallpaperfullscreen.OneplusFullScreenWallpaper
import com.velvadex.wallpaper.best.hd.wallpaper.store.wallpaperfullscreen.ShadowWallpaperDimensions
import com.velvadex.wallpaper.best.hd.wallpaper.store.wallpaperfullscreen.launchViewer
import com.velvadex.wallpaper.best.hd.wallpaper.store.wallpaperfullscreen.runTasks
import com.velvadex.wallpaper.best.hd.wallpaper.store.wallpaperfullscreen.snackbarTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowWallpaperDimensions::class])
class SetWallpaperTest {

    /** Opens the viewer at position and taps the option in its set-wallpaper sheet. */
    private fun chooseInSheet(position: Int, option: Int): OneplusFullScreenWallpaper {
        val activity = launchViewer(position)
        activity.findViewById<View>(R.id.btn_wallpaper).performClick()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertTrue(sheet.isShowing)
        sheet.findViewById<View>(option)!!.performClick()
        // The option's listener closes the sheet before doing its work, so the sheet must be gone
        // before the tasks run.
        assertFalse(sheet.isShowing)
        runTasks()
        return activity
    }

    private fun screenColour(which: Int): Int? {
        val manager = shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication()))
        // Pixel (0, 0) of the bitmap stored for that flag, or null when that screen was never set
        // in this test.
        return manager.getBitmap(which)?.getPixel(0, 0)
    }

    @Test
    fun homeLockAndBothSetExactlyThoseScreens() {
        val home = chooseInSheet(0, R.id.set_home)
        assertEquals(Color.parseColor("#1E88E5"), screenColour(WallpaperManager.FLAG_SYSTEM))
        // Setting home alone must leave the lock screen empty.
        assertNull(screenColour(WallpaperManager.FLAG_LOCK))
        assertTrue(snackbarTexts(home).contains(home.getString(R.string.set_success_home_screen)))

        val lock = chooseInSheet(1, R.id.set_lock)
        assertEquals(Color.parseColor("#E53935"), screenColour(WallpaperManager.FLAG_LOCK))
        // All three calls share one WallpaperManager, so the home colour surviving here shows the
        // lock option touched only the lock screen.
        assertEquals(Color.parseColor("#1E88E5"), screenColour(WallpaperManager.FLAG_SYSTEM))
        assertTrue(snackbarTexts(lock).contains(lock.getString(R.string.set_success_lock_screen)))

        val both = chooseInSheet(2, R.id.set_home_and_lock)
        // The third wallpaper's colour must replace both earlier ones.
        assertEquals(Color.parseColor("#43A047"), screenColour(WallpaperManager.FLAG_LOCK))
        assertEquals(Color.parseColor("#43A047"), screenColour(WallpaperManager.FLAG_SYSTEM))
        assertTrue(snackbarTexts(both).contains(both.getString(R.string.set_success_home_and_lock_screen)))
    }

    @Test
    fun setBySystemOffersTheImageToAttachDataAndReportsTheResult() {
        val activity = chooseInSheet(3, R.id.set_by_system)
        val started = shadowOf(activity).nextStartedActivityForResult
        // Started for result with request code 1001; the outer intent carries the attach-data
        // intent under EXTRA_INTENT.
        assertEquals(1001, started.requestCode)
        val attach = started.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("android.intent.action.ATTACH_DATA", attach.action)
        assertEquals("image/png", attach.type)
        // The image goes out as a PNG content URI from the app's own provider, and reading it back
        // must give position 3's colour.
        assertEquals("com.velvadex.wallpaper.best.hd.wallpaper.store.provider", attach.data!!.authority)
        val image = activity.contentResolver.openInputStream(attach.data!!)!!.use { android.graphics.BitmapFactory.decodeStream(it) }
        assertEquals(Color.parseColor("#FDD835"), image.getPixel(0, 0))

        // Results are fed back to the same request: RESULT_OK must show the success text, and
        // RESULT_FIRST_USER the failure text.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(snackbarTexts(activity).contains("Wallpaper Set Success"))
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_FIRST_USER, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(snackbarTexts(activity).contains("Wallpaper Set Failed"))
    }

    @Test
    fun rateUsOpensTheStorePage() {
        // Rate us is another option of the same sheet; position 0 only decides which image is
        // open.
        val activity = chooseInSheet(0, R.id.rate_us)
        val started = shadowOf(activity).nextStartedActivity
        // checkActivities is off here, so the market URI starts directly.
        assertEquals(Uri.parse("market://details?id=" + activity.packageName), started.data)
    }

    @Test
    fun aDeviceThatForbidsOrLacksWallpapersGetsAMessageAndNoSheet() {
        val activity = launchViewer(0)
        val manager = shadowOf(WallpaperManager.getInstance(activity))
        // A device that disallows setting must get a snackbar instead of the sheet.
        manager.setIsSetWallpaperAllowed(false)
        activity.findViewById<View>(R.id.btn_wallpaper).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(snackbarTexts(activity).contains("Sorry Your Device Set Wallpaper not Allowed !"))
        // Allowed is still false at this point, so when both checks fail the unsupported message
        // must be the one shown.
        manager.setIsWallpaperSupported(false)
        activity.findViewById<View>(R.id.btn_wallpaper).performClick()
        runTasks()
        assertTrue(snackbarTexts(activity).contains("Sorry Your Device Set Wallpaper not Supported !"))
        // No dialog was created in this test, so neither click opened the sheet.
        assertNull(ShadowDialog.getLatestDialog())
    }
}
