// Stand-in for Google Mobile Ads (not served here): only the members this app calls.
// Initialization completes at once, and a banner is a plain grey view of its AdSize; no ad is
// fetched or shown.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object MobileAds {
    /** Completes on the main thread, as the real SDK reports, and calls listener. */
    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        Handler(Looper.getMainLooper()).post {
            listener.onInitializationComplete(object : InitializationStatus {})
        }
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}

/** A banner size in dp. */
class AdSize(val width: Int, val height: Int) {
    companion object {
        /** The standard banner height at the given width. */
        @JvmStatic
        fun getCurrentOrientationInlineAdaptiveBannerAdSize(context: Context, width: Int): AdSize = AdSize(width, 50)
    }
}

class AdView(context: Context) : View(context) {
    var adUnitId: String = ""
    private var adSize: AdSize? = null

    fun setAdSize(adSize: AdSize) {
        this.adSize = adSize
        requestLayout()
    }

    /** Nothing is fetched: the view turns grey so that its place shows. */
    fun loadAd(adRequest: AdRequest) {
        setBackgroundColor(Color.LTGRAY)
    }

    /** Nothing runs behind the stand-in, so only its grey placeholder is dropped. */
    fun destroy() {
        background = null
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = adSize ?: return super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val density = resources.displayMetrics.density
        setMeasuredDimension((size.width * density).toInt(), (size.height * density).toInt())
    }
}
