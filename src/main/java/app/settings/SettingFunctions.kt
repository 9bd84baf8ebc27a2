/*
 * Wraps one object that is either a Context, used by the settings actions, or an
 * AnalyticsConnector, used for event logging, and each method casts it to the type it needs.
 * Calling a Context method on an instance built from an AnalyticsConnector, or logEvent on one
 * built from a Context, throws ClassCastException. The settings screen builds it from its Activity
 * and reads storage and version text from it.
 */
package app.settings

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.widget.Toast
import com.google.firebase.analytics.connector.AnalyticsConnector
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger
import com.velvadex.wallpaper.best.hd.wallpaper.store.R
import java.io.IOException

// Holds either a Context (settings actions) or an AnalyticsConnector (event logging)
class SettingFunctions private constructor(val context: Any) : AnalyticsEventLogger {

    constructor(context: Context) : this(context as Any)

    constructor(firebaseAnalytics: AnalyticsConnector)  : this(firebaseAnalytics as Any)

    override fun logEvent(name: String, params: Bundle?) {
        (context as AnalyticsConnector).logEvent("clx", name, params)
    }


    fun openRateApp() {
        val ctx = context as Context
        val connManager = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connManager.activeNetworkInfo
        // activeNetworkInfo is null when there is no network, so the safe call yields null and the
        // error toast branch runs.
        if (networkInfo?.isConnected == true) {
            try {
                ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ctx.packageName)))
            } catch (anfe: ActivityNotFoundException) {
                // Falls back to the store's web page when no app handles the market scheme.
                ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + ctx.packageName)))
            } catch (io: IOException) {
                val message = io.message.toString()
                Toast.makeText(ctx, message, Toast.LENGTH_LONG).show()
            }
        } else {
            val message: String = ctx.getString(R.string.network_error)
            Toast.makeText(ctx, message, Toast.LENGTH_LONG).show()
        }
    }

    fun getStorageLocation():String{
        val ctx = context as Context
        val storageText: String = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                ctx.getString(R.string.storage_location_text) + ctx.getString(R.string.app_name)
        } else {
            // From Android Q on, the text names the Pictures folder, giving storage text +
            // Pictures/ + app name, while earlier versions append only the app name.
            ctx.getString(R.string.storage_location_text) + Environment.DIRECTORY_PICTURES + "/" + ctx.getString(R.string.app_name)
        }

        return storageText
    }

    fun getAppVersion():String{
        val ctx = context as Context
        val info = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
        return info.versionName
    }

}
