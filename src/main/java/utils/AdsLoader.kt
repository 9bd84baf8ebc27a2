/*
 * Holds at most one ready interstitial for an activity: load fills interstitialAd from the SDK
 * callback, and show consumes it. The ad unit id comes from a string resource.
 */
package utils

import android.app.Activity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.velvadex.wallpaper.best.hd.wallpaper.store.R

/**
 * Loads an interstitial on creation. interstitialAd stays null until it has loaded; an ad is
 * shown once, and the next one is loaded in its place.
 */
class AdsLoader(private val activity: Activity) {

    var interstitialAd: InterstitialAd? = null

    init {
        load()
    }

    private fun load() {
        InterstitialAd.load(activity, activity.getString(R.string.interstitial_Ad), AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    this@AdsLoader.interstitialAd = interstitialAd
                }
            })
    }

    fun show() {
        val ad = interstitialAd ?: return
        // Cleared before showing, so a second call while the ad is up cannot show the same ad
        // again.
        interstitialAd = null
        ad.show(activity)
        load()
    }
}
