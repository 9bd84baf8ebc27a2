/*
 * Tests what follows a download in the viewer. One second after the download, showRatingOrAds
 * either requests an in-app review or shows the interstitial ad. The choice depends on a count
 * kept in the "Show_ratting_Dialog" preferences, on the network state, on the storage permission
 * and on a random draw. Tests that need one branch repeat the draw up to 40 times and stop once
 * that branch has run. Other tests check the ads ready at start and the toast for a denied
 * permission under request code 1026. The preferences persist across activities within one test,
 * so counts carry over between viewers.
 */
package com.velvadex.wallpaper.best.hd.wallpaper.store.wallpaperfullscreen

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.AdView
import com.velvadex.wallpaper.best.hd.wallpaper.store.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RatingAdsPermissionTest {

    /**
     * Gives 0 when no count has been stored yet.
     */
    private fun ratingCount(activity: Context) =
        activity.getSharedPreferences("Show_ratting_Dialog", Context.MODE_PRIVATE).getInt("Show_ratting_Dialog_Key", 0)

    /**
     * commit writes synchronously, so the count is in place before the next download reads it.
     */
    private fun setRatingCount(activity: Context, count: Int) =
        activity.getSharedPreferences("Show_ratting_Dialog", Context.MODE_PRIVATE).edit().putInt("Show_ratting_Dialog_Key", count).commit()

    /** Downloads the shown wallpaper and waits past the 1 s after which showRatingOrAds runs. */
    private fun downloadAndWait(activity: OneplusFullScreenWallpaper) {
        activity.findViewById<View>(R.id.btn_download).performClick()
        runTasks()
        // Advances the paused main-looper clock by a full second, past the delay runTasks leaves
        // untouched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    private fun grantStorage() =
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)

    @Test
    fun theViewerHasItsBannerAndAnInterstitialReady() {
        val activity = launchViewer(0)
        assertTrue(activity.findViewById<FrameLayout>(R.id.ad_view_container).getChildAt(0) is AdView)
        assertNotNull(activity.adsLoader.interstitialAd)
    }

    @Test
    fun aDownloadAtTheStoredCountOfEightRequestsTheReviewAndStartsTheCountAgain() {
        grantStorage()
        setOnline(true)
        val activity = launchViewer(0)
        // One draw in three takes the ad path instead; the download is repeated until the review's.
        for (attempt in 1..40) {
            // Both counters are reset every attempt because an ad draw changes them, and each try
            // must start from a count of 8.
            setRatingCount(activity, 8)
            activity.adsShownCount = 0
            downloadAndWait(activity)
            // A count of 1 shows that the review branch ran and restarted the count.
            if (ratingCount(activity) == 1) break
        }
        assertEquals(1, ratingCount(activity))
        // After the review request, adsEnabled is off.
        assertFalse(activity.adsEnabled)
        // Without a Play Store the request fails, and ReviewCompleteListener launches nothing.
        assertTrue(ShadowLog.getLogsForTag("TAG").any { it.msg.startsWith("Review request failed") })
    }

    @Test
    fun theAdDrawShowsTheInterstitialAndCountsIt() {
        setOnline(true)
        val activity = launchViewer(0)
        for (attempt in 1..40) {
            if (activity.adsShownCount > 0) break
            // Calls the chooser directly, with no download, until one ad has been shown.
            OneplusFullScreenWallpaper.showRatingOrAds(activity)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(1, activity.adsShownCount)
        assertFalse(activity.adsEnabled)
        // An interstitial is still held after one has been shown.
        assertNotNull(activity.adsLoader.interstitialAd)
    }

    @Test
    fun offlineOrWithoutStorageNoPromptFollowsADownload() {
        grantStorage()
        setOnline(false)
        val offline = launchViewer(0)
        setRatingCount(offline, 8)
        downloadAndWait(offline)
        // Offline, the count only advances, from 8 to 9, and neither prompt nor ad follows.
        assertEquals(9, ratingCount(offline))
        assertEquals(0, offline.adsShownCount)
        assertTrue(offline.adsEnabled)
        assertTrue(ShadowLog.getLogsForTag("TAG").any { it.msg == "Else 1 Nothing Show" })

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        setOnline(true)
        // The second viewer starts from the stored 9, so a download brings the count to 10.
        val withoutStorage = launchViewer(1)
        downloadAndWait(withoutStorage)
        assertEquals(10, ratingCount(withoutStorage))
        assertTrue(ShadowLog.getLogsForTag("TAG").any { it.msg == "Ads Ratting Nothing!" })
    }

    @Test
    fun aDeniedStoragePermissionSaysSo() {
        val activity = launchViewer(0)
        // Only the request code and result are passed, as the system would after a denial.
        activity.onRequestPermissionsResult(1026, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Permission Denied!", ShadowToast.getTextOfLatestToast())
    }
}
