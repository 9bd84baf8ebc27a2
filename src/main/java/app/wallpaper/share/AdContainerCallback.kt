/*
 * Runs when the ads SDK reports initialization done: it adds a banner to the viewer's container
 * and gives the viewer a fresh AdsLoader, which begins loading an interstitial at once.
 */
package app.wallpaper.share

import ads.BannerAdLoader
import android.widget.FrameLayout
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.velvadex.wallpaper.best.hd.wallpaper.store.R
import com.velvadex.wallpaper.best.hd.wallpaper.store.wallpaperfullscreen.OneplusFullScreenWallpaper
import utils.AdsLoader

/**
 * Once ads are initialized, puts the banner into the viewer's ad container and loads the
 * interstitial that showRatingOrAds and onBackPressed show.
 */
class AdContainerCallback(val activity: OneplusFullScreenWallpaper, val adContainer: FrameLayout) : OnInitializationCompleteListener {
    override fun onInitializationComplete(initializationStatus: InitializationStatus) {
        BannerAdLoader(activity).loadBanner(adContainer, activity.getString(R.string.banner_Ad), activity)
        // Each completion replaces any earlier loader, dropping an interstitial it held.
        activity.adsLoader = AdsLoader(activity)
    }
}
