/*
 * Shows the settings screen as a vertical list of six entries and reacts when one is tapped.
 * onCreateView builds the SettingFunctions helper from the host Activity and fills the list with
 * the storage path and app version taken from it. It also starts mobile ads initialization with an
 * AdLoadCallback that later adds a banner into the ad container. The adapter gets this fragment as
 * its click listener, and onSettingClick dispatches on the tapped position, whose numbers follow
 * the order in which entries are added. The share, rate, feedback and more-apps entries first
 * check for a connected network and show the network error text otherwise.
 */
package app.settings

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.velvadex.wallpaper.best.hd.wallpaper.store.R
import java.io.IOException
import listener.SettingClickListener

class SettingsFragment : Fragment(), SettingClickListener {

    companion object {
        const val STATE_NONE = 0
    }

    /**
     * Set in onCreateView; a click handled before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var settingFunctions: SettingFunctions
    private val viewCache = LinkedHashMap<Int, View>()

    @SuppressLint("UseSwitchCompatOrMaterialCode")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view: View = inflater.inflate(R.layout.setting_fragment_oneplus, container, false)
        val activity: Activity = activity as Activity
        settingFunctions = SettingFunctions(activity)

        view.findViewById<RecyclerView>(R.id.recyclerView_setting).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        view.findViewById<RecyclerView>(R.id.recyclerView_setting).addItemDecoration(DividerItemDecoration(view.findViewById<RecyclerView>(R.id.recyclerView_setting).context, LinearLayoutManager.VERTICAL))

        val storage = settingFunctions.getStorageLocation()
        val appVersion = settingFunctions.getAppVersion()

        // Order matters: index 0 is storage, 1 share, 2 rate, 3 feedback, 4 more apps and 5
        // version, matching the branches in onSettingClick.
        val settingList = arrayListOf<SettingItem>()
        settingList.add(SettingItem(R.drawable.ic_storage, "Storage Location", storage))
        settingList.add(SettingItem(R.drawable.ic_share_setting, "Recommend", "Share this app to your friends/family"))
        settingList.add(SettingItem(R.drawable.ic_rate_review, "Rate this app", "Rate us with 5 stars if you like this app"))
        settingList.add(SettingItem(R.drawable.ic_feedback, "Feedback", "Write mail to our support team"))
        settingList.add(SettingItem(R.drawable.ic_apps, "More Apps", "Try our More Application"))
        settingList.add(SettingItem(R.drawable.ic_android, "App Version", appVersion))
        val adapter = SettingAdapter(activity,settingList, this)
        view.findViewById<RecyclerView>(R.id.recyclerView_setting).adapter = adapter

        val adContainer = view.findViewById<FrameLayout>(R.id.ad_view_container)
        // Initialization is asynchronous, so the banner is added to adContainer only when the
        // callback fires, and only if this fragment still has a context at that point.
        MobileAds.initialize(activity, AdLoadCallback(activity, this, adContainer))

        return view
    }


    override fun onDestroyView() {
        // The banner that AdLoadCallback added is destroyed with the view that holds it.
        (view?.findViewById<ViewGroup>(R.id.ad_view_container)?.getChildAt(0) as? AdView)?.destroy()
        super.onDestroyView()
        // Drops cached views so none outlive the destroyed view hierarchy.
        viewCache.clear()
    }

    /**
     * Handles a tap on the list entry at position. Positions 0 and 5 repeat the subtitle as a
     * toast, 1 to 4 open other apps through intents, and any other value shows a not-found toast.
     * The context for 1 to 4 comes from settingFunctions, which holds the Activity, while the
     * toast-only branches use this.context and return silently when the fragment is detached.
     */
    override fun onSettingClick(position: Int) {
        val context: Context
        var message = ""

        if (position == 1) {
            context = settingFunctions.context as Context
            val connManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            val networkInfo = connManager.activeNetworkInfo

            // Null network info means there is no network, which fails this test the same way a
            // disconnected network does.
            if (networkInfo?.isConnected == true) {

                try {
                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.type = "text/plain"

                    //share details

                    val shareBody = """
                    |Let me Recommend you ${context.getString(R.string.app_name)} Application
                    |
                    |https://play.google.com/store/apps/details?id=${context.packageName}
                """

                    // trimMargin strips each line up to its leading bar and drops the blank first
                    // and last lines, leaving the app name line, a blank line and the store link.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody.trimMargin())
                    // The chooser lets the user pick the sharing app; any exception from starting
                    // it is shown as a toast below.
                    context.startActivity(Intent.createChooser(shareIntent, "Share vai"))
                } catch (e: Exception) {
                    message = e.message.toString()
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                }

            } else {
                message = context.getString(R.string.network_error)
                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            }
        } else if (position == 2) {

            settingFunctions.openRateApp()

        } else if (position == 3) {
            context = settingFunctions.context as Context
            val connManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            val networkInfo = connManager.activeNetworkInfo

            if (networkInfo?.isConnected == true) {

                var mGmail = false
                val packageManager = context.packageManager

                try {
                    // Used only as an existence test: it throws NameNotFoundException when the
                    // package is not installed, which leaves mGmail false.
                    packageManager.getPackageInfo("com.google.android.gm", 0)
                    mGmail = true
                } catch (e: PackageManager.NameNotFoundException) {
                }

                if (mGmail) {
                    val emailIntent = Intent(Intent.ACTION_SEND)
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@mail.example"))
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "")
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "")
                    emailIntent.type = "message/rfc822"
                    // Pins the intent to that one mail app, so no other app is offered; if it
                    // still cannot start, ActivityNotFoundException is caught below.
                    emailIntent.setPackage("com.google.android.gm") // This is specific to Gmail

                    try {
                        context.startActivity(emailIntent)
                    } catch (ex: ActivityNotFoundException) {
                        ex.printStackTrace()
                        Toast.makeText(context, "Not Found", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    message = "Please Download Gmail App and try to give feedback again"
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                }

            } else {
                message = context.getString(R.string.network_error)
                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            }
        } else if (position == 4) {
            context = settingFunctions.context as Context
            val connManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connManager.activeNetworkInfo


            if (networkInfo?.isConnected == true) {
                try {
                    // Opens the store search for the publisher named by developer_name, falling
                    // back to the web developer page when no app handles the market scheme.
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + context.getString(R.string.developer_name))))
                } catch (anfe: ActivityNotFoundException) {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + context.getString(R.string.developer_name))))
                } catch (io: IOException) {
                    message = io.message.toString()
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                }
            } else {
                message = context.getString(R.string.network_error)
                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            }

        } else {
            if (position == 0) {
                // The Elvis return leaves the handler without a toast when the fragment is not
                // attached.
                context = this.context ?: return
                message = settingFunctions.getStorageLocation()
            } else if (position == 5) {
                context = this.context ?: return
                message = settingFunctions.getAppVersion()
            } else {
                context = this.context ?: return
                // Reached for any position outside 0 to 5.
                message = "Not Found Error"
            }


            Toast.makeText(context, message, Toast.LENGTH_LONG).show()

        }
    }
}
