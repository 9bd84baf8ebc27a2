/*
 * Robolectric tests for the main screen, each starting MainActivity through start(), which
 * finishes setup and runs everything posted to the main looper before any assertion. The first
 * test checks the grid's six wallpapers, its span count (read from resources), and the banner in
 * the ad container. It then opens the settings screen from the menu and goes back to the grid. The
 * second test starts the viewer from the grid and replays that intent into a second activity,
 * checking the viewer's position, page count and colours against the grid. The last test checks
 * WallpaperRepository's lookup just past both ends of the list.
 */
package com.velvadex.wallpaper.best.hd.wallpaper.store

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.settings.SettingsFragment
import com.google.android.gms.ads.AdView
import com.velvadex.wallpaper.best.hd.wallpaper.store.wallpaperfullscreen.OneplusFullScreenWallpaper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import ui.wallpaper.WallpaperGridFragment
import utils.WallpaperRepository

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {

    /**
     * Idling the main looper after setup lets work the activity posts, such as ad initialization,
     * finish before the test looks at views.
     */
    private fun start(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * Compares images by their top-left pixel only; the cast fails unless the view's drawable is a
     * BitmapDrawable.
     */
    private fun colourOf(image: ImageView) = (image.drawable as BitmapDrawable).bitmap.getPixel(0, 0)

    @Test
    fun startShowsTheGridWithItsBannerAndTheMenuReachesTheSettings() {
        val activity = start()
        val grid = activity.findViewById<RecyclerView>(R.id.recyclerView_wallpaper)
        assertEquals(6, grid.adapter!!.itemCount)
        // The span count is not fixed in the test; it must equal the span_wallpaper integer
        // resource for the current configuration.
        assertEquals(activity.resources.getInteger(R.integer.span_wallpaper), (grid.layoutManager as GridLayoutManager).spanCount)
        assertTrue(activity.findViewById<FrameLayout>(R.id.ad_view_container).getChildAt(0) is AdView)

        shadowOf(activity).clickMenuItem(0)
        // The fragment change only shows after the looper runs, so the fragment lookup must follow
        // this idle.
        shadowOf(Looper.getMainLooper()).idle()
        // The settings fragment is expected to take the whole content view, and its own list holds
        // six rows.
        assertTrue(activity.supportFragmentManager.findFragmentById(android.R.id.content) is SettingsFragment)
        assertEquals(6, activity.findViewById<RecyclerView>(R.id.recyclerView_setting).adapter!!.itemCount)

        // Back is expected to return to WallpaperGridFragment in the same container.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(android.R.id.content) is WallpaperGridFragment)
    }

    @Test
    fun tappingTheThirdWallpaperOpensTheViewerThereOnTheSameList() {
        val activity = start()
        val grid = activity.findViewById<RecyclerView>(R.id.recyclerView_wallpaper)
        // The holder for position 2 must already be bound; the !! fails if the grid has not laid
        // that row out.
        grid.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // Robolectric records the started intent instead of launching it, so it is replayed by
        // hand below.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(OneplusFullScreenWallpaper::class.java.name, intent.component!!.className)

        val viewer = Robolectric.buildActivity(OneplusFullScreenWallpaper::class.java, intent).setup().get()
        val pager = viewer.findViewById<ViewPager2>(R.id.viewpager2)
        // Position 2, the third item, is where the viewer must open, so the position travels in
        // the intent.
        assertEquals(2, pager.currentItem)
        assertEquals(grid.adapter!!.itemCount, pager.adapter!!.itemCount)
        // Passing false makes the jump at once, with no smooth scroll to wait for before idling.
        pager.setCurrentItem(3, false)
        shadowOf(Looper.getMainLooper()).idle()
        // The pager's first child is its inner RecyclerView, which holds the page views.
        val page = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(3)!!.itemView as ImageView
        assertEquals(Color.parseColor("#FDD835"), colourOf(page))
        // The page and the grid cell at the same position must show the same colour, which ties
        // both lists to one source.
        assertEquals(colourOf(grid.findViewHolderForAdapterPosition(3)!!.itemView as ImageView), colourOf(page))
    }

    @Test
    fun aPositionOutsideTheListHasNoWallpaper() {
        // Six is one past the last of the six wallpapers; both it and -1 must give null rather
        // than throw.
        assertNull(WallpaperRepository.getWallpaperResId(RuntimeEnvironment.getApplication(), 6))
        assertNull(WallpaperRepository.getWallpaperResId(RuntimeEnvironment.getApplication(), -1))
    }
}
