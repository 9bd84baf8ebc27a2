/*
 * Shared helpers for the viewer tests. launchViewer must come first in each test. It sends
 * AsyncTask work to a paused executor, clears FileProvider's cached roots, and starts
 * OneplusFullScreenWallpaper with the wanted position. After a button press, runTasks runs the
 * queued work and advances the main looper by half a second. snackbarTexts reads the snackbars
 * this leaves, and setOnline sets the network state that the rating and ads logic reads.
 * ShadowWallpaperDimensions keeps the desired wallpaper size that was suggested, so code that
 * reads it back gets real values.
 */
package com.velvadex.wallpaper.best.hd.wallpaper.store.wallpaperfullscreen

import android.app.Activity
import android.app.WallpaperManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import java.time.Duration
import com.velvadex.wallpaper.best.hd.wallpaper.store.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.util.concurrent.PausedExecutorService
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowWallpaperManager

/** Holds the viewer's AsyncTask bodies until runTasks, which runs them on a background thread. */
private val backgroundTasks = PausedExecutorService()

/** Starts the full-screen viewer the way the grid does, at position. */
fun launchViewer(position: Int = 0): OneplusFullScreenWallpaper {
    // After this call, AsyncTask bodies wait in backgroundTasks instead of running on their own,
    // so each test decides when they run.
    ShadowPausedAsyncTask.overrideExecutor(backgroundTasks)
    // FileProvider keeps its roots in a static cache, and each test has other storage folders.
    FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
    // The position goes in under "wallpaperPosition", the same extra the viewer reads for its
    // start page.
    val intent = Intent(RuntimeEnvironment.getApplication(), OneplusFullScreenWallpaper::class.java)
        .putExtra("wallpaperPosition", position)
    // Idling after setup lets posted work, such as the ad initialization and interstitial load,
    // finish before the test acts.
    return Robolectric.buildActivity(OneplusFullScreenWallpaper::class.java, intent).setup().get()
        .also { shadowOf(Looper.getMainLooper()).idle() }
}

/**
 * Runs the queued tasks' doInBackground, then what they hand back to the main thread, with time
 * for a snackbar that replaces another to come up (less than the 1 s before showRatingOrAds).
 */
fun runTasks() {
    backgroundTasks.runAll()
    // Half a second stays short of the 1 s delay; a test that needs showRatingOrAds advances the
    // clock a further second, as downloadAndWait does.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
}

/** Gives the app a connected network, or none. */
fun setOnline(online: Boolean) {
    val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    // A null active network is what the offline case relies on.
    shadowOf(connectivity).setActiveNetworkInfo(
        if (online) ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) else null
    )
}

/** The texts of the snackbars now in the activity's coordinator. */
fun snackbarTexts(activity: Activity): List<String> {
    val coordinator = activity.findViewById<ViewGroup>(R.id.coordinator)
    return (0 until coordinator.childCount).mapNotNull {
        // Children of the coordinator that have no snackbar_text view are skipped by mapNotNull.
        coordinator.getChildAt(it).findViewById<TextView>(R.id.snackbar_text)?.text?.toString()
    }
}

/**
 * Robolectric's WallpaperManager reports 0 x 0 as the desired size whatever is suggested; a device
 * reports what was suggested, which loadScaledBitmap relies on.
 */
@Implements(WallpaperManager::class)
class ShadowWallpaperDimensions : ShadowWallpaperManager() {
    /**
     * Both values start at 0, so until a size is suggested the reported size matches Robolectric's
     * 0 x 0.
     */
    private var width = 0
    private var height = 0

    @Implementation
    protected fun suggestDesiredDimensions(minimumWidth: Int, minimumHeight: Int) {
        width = minimumWidth
        height = minimumHeight
    }

    @Implementation
    protected fun getDesiredMinimumWidth(): Int = width

    @Implementation
    protected fun getDesiredMinimumHeight(): Int = height
}
