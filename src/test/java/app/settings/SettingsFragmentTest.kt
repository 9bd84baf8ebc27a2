/*
 * Robolectric tests that drive the settings screen the way a user would. Each test builds
 * MainActivity, opens settings through the menu and taps rows by adapter position, then checks
 * toasts, started intents or the banner. The asserts fix the row order: 0 storage, 1 recommend, 2
 * rate, 3 feedback, 4 more apps, 5 version. The last test checks SettingFunctions' event
 * forwarding without using the activity.
 */
package app.settings

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import com.google.firebase.analytics.connector.AnalyticsConnector
import com.velvadex.wallpaper.best.hd.wallpaper.store.MainActivity
import com.velvadex.wallpaper.best.hd.wallpaper.store.R
import com.velvadex.wallpaper.best.hd.wallpaper.store.wallpaperfullscreen.setOnline
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class SettingsFragmentTest {

    /**
     * A field initializer, so JUnit's new instance per test gives every test a fresh, fully set-up
     * activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val packageName = "com.velvadex.wallpaper.best.hd.wallpaper.store"

    /** Opens the settings from the launcher's menu, as a user does. */
    private fun openSettings(): RecyclerView {
        // Item 0 is the only menu item; idling the main looper lets the fragment transaction
        // commit and the list lay out before the lookup.
        shadowOf(activity).clickMenuItem(0)
        shadowOf(Looper.getMainLooper()).idle()
        return activity.findViewById(R.id.recyclerView_setting)
    }

    private fun RecyclerView.tap(position: Int) {
        // A holder exists only for a laid-out row, so the !! fails the test for a row not on
        // screen; idling afterwards runs whatever the click posted.
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun nextUri() = shadowOf(activity).nextStartedActivity.data.toString()

    /** Makes Robolectric resolve intents, with uri handled by one activity. */
    private fun onlyHandled(uri: String) {
        // With checkActivities on, starting an intent that nothing resolves throws, as on a
        // device. The store URI then fails, and the expected web fallback runs; only the
        // registered URI resolves.
        shadowOf(activity.application).checkActivities(true)
        shadowOf(activity.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, Uri.parse(uri)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        )
    }

    @Test
    fun storageAndVersionRowsShowTheirTextAndTheBannerIsBelow() {
        val rows = openSettings()
        rows.tap(0)
        assertEquals("Saved in: Pictures/HD Wallpapers", ShadowToast.getTextOfLatestToast())
        rows.tap(5)
        assertEquals("1.0", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.findViewById<FrameLayout>(R.id.ad_view_container).getChildAt(0) is AdView)
    }

    @Test
    fun recommendSharesTheStoreLink() {
        setOnline(true)
        openSettings().tap(1)
        // Recommend wraps the send intent in a chooser; the real intent sits under EXTRA_INTENT.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(
            "Let me Recommend you HD Wallpapers Application\n\nhttps://play.google.com/store/apps/details?id=$packageName",
            share.getStringExtra(Intent.EXTRA_TEXT)
        )
    }

    @Test
    fun rateAndMoreAppsOpenTheStoreOrElseItsWebPages() {
        setOnline(true)
        val rows = openSettings()
        rows.tap(2)
        // Without checkActivities every intent starts, so rate and more apps first use their
        // market-scheme URIs; the second one carries the developer_name string.
        assertEquals("market://details?id=$packageName", nextUri())
        rows.tap(4)
        assertEquals("market://search?q=pub:" + activity.getString(R.string.developer_name), nextUri())

        onlyHandled("https://play.google.com/store/apps/details?id=$packageName")
        rows.tap(2)
        assertEquals("https://play.google.com/store/apps/details?id=$packageName", nextUri())
        onlyHandled("https://play.google.com/store/apps/developer?id=" + activity.getString(R.string.developer_name))
        rows.tap(4)
        assertEquals("https://play.google.com/store/apps/developer?id=" + activity.getString(R.string.developer_name), nextUri())
    }

    @Test
    fun feedbackWritesThroughGmailOnlyWhereItIsInstalled() {
        setOnline(true)
        val rows = openSettings()
        rows.tap(3)
        assertEquals("Please Download Gmail App and try to give feedback again", ShadowToast.getTextOfLatestToast())

        // Installing a package under that name is all the row needs to switch from the toast to a
        // send intent aimed at that package, with a single recipient.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gm" })
        rows.tap(3)
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals("com.google.android.gm", mail.`package`)
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
    }

    @Test
    fun offlineTheNetworkRowsSaySo() {
        setOnline(false)
        val rows = openSettings()
        for (position in 1..4) {
            // Cleared on each pass, so a toast left by the previous row cannot satisfy the assert.
            ShadowToast.reset()
            rows.tap(position)
            assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast())
        }
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun loggedEventsReachTheConnectorUnderClx() {
        val calls = mutableListOf<List<Any?>>()
        // A dynamic proxy stands in for the connector, recording each call as its method name
        // followed by its arguments; returning null suits methods with no result.
        val connector = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AnalyticsConnector::class.java)) { _, method, args ->
            calls.add(listOf(method.name) + args.orEmpty())
            null
        } as AnalyticsConnector
        val params = Bundle()
        SettingFunctions(connector).logEvent("_ae", params)
        // Exactly one call must reach the connector: first argument clx, then the event name
        // unchanged, then the very same Bundle instance.
        assertEquals(listOf(listOf("logEvent", "clx", "_ae", params)), calls)
    }
}
