/*
 * Loads a banner ad once the mobile ads SDK reports that initialization is complete, for one of
 * two screens. The private constructor stores a kind flag that the two public constructors fix: 0
 * for a SettingsFragment with a FrameLayout container, and 1 for a WallpaperGridFragment with any
 * View. onInitializationComplete branches on that flag. Kind 0 sizes and adds its own AdView,
 * while kind 1 hands the ad unit id and a child of the container to BannerAdLoader. Either branch
 * does nothing if the fragment has no context by the time the callback fires.
 */
package app.settings

import ads.BannerAdLoader
import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.velvadex.wallpaper.best.hd.wallpaper.store.R
import ui.wallpaper.WallpaperGridFragment

// kind 0: banner for the settings screen, kind 1: banner for the wallpaper grid
class AdLoadCallback private constructor(private val kind: Int, private val activity: Activity, private val owner: Any, private val container: View) : OnInitializationCompleteListener {

    /**
     * The container is typed as a FrameLayout here, so the FrameLayout cast in the kind 0 branch
     * holds for every instance built this way.
     */
    constructor(activity: Activity, owner: SettingsFragment, container: FrameLayout) : this(0, activity, owner, container)
    constructor(activity: Activity, owner: WallpaperGridFragment, container: View) : this(1, activity, owner, container)

    override fun onInitializationComplete(initializationStatus: InitializationStatus) {
        when (kind) {
            0 -> {
                val fragment: SettingsFragment = owner as SettingsFragment
                val ctx = fragment.context
                if (ctx != null) {
                    val adId = fragment.getString(R.string.banner_Ad)

                    val display = (ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
                    val outMetrics = DisplayMetrics()
                    display.getMetrics(outMetrics)

                    val widthPixels = outMetrics.widthPixels.toFloat()
                    val density = outMetrics.density

                    // Converts pixels to density-independent units, which is the width the
                    // adaptive size call expects; for example, 1080 px at density 2.75 gives 392.
                    val adWidth = (widthPixels / density).toInt()

                    val bannerAdSize = AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(ctx, adWidth)

                    val bannerAdView = AdView(ctx).apply {
                        adUnitId = adId
                        setAdSize(bannerAdSize)
                    }

                    // Loading starts before the view is attached to the container on the next
                    // line.
                    bannerAdView.loadAd(AdRequest.Builder().build())
                    (container as FrameLayout).addView(bannerAdView)
                }
            }
            else -> {
                val fragment: WallpaperGridFragment = owner as WallpaperGridFragment
                val bannerAdLoader = BannerAdLoader(activity)
                val ctx = fragment.context
                if (ctx != null) {
                    // Looks the ad slot up inside the container view rather than using the
                    // container itself, unlike the kind 0 branch.
                    val adLayout: FrameLayout = container.findViewById(R.id.ad_view_container)
                    val id: String = fragment.getString(R.string.banner_Ad)
                    bannerAdLoader.loadBanner(adLayout,id, ctx)
                }
            }
        }
    }
}
