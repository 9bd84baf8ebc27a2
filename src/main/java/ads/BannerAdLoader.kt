/*
 * Each call creates a new AdView with the given unit id, sizes it for the current orientation from
 * the activity's width in dp, starts its ad request and then attaches it, so repeated calls add
 * another banner to the container.
 */
package ads

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

/**
 * Puts an adaptive banner as wide as the screen into frameLayout.
 */
class BannerAdLoader(private val activity: Activity) {
    fun loadBanner(frameLayout: FrameLayout, adUnitId: String, context: Context) {
        // Adaptive sizes take the width in dp.
        val metrics = activity.resources.displayMetrics
        // Example: 1080 px at density 2.75 is 392.7, truncated to 392 dp.
        val adWidth = (metrics.widthPixels / metrics.density).toInt()
        val adView = AdView(context)
        adView.adUnitId = adUnitId
        adView.setAdSize(AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(context, adWidth))
        adView.loadAd(AdRequest.Builder().build())
        frameLayout.addView(adView)
    }
}
