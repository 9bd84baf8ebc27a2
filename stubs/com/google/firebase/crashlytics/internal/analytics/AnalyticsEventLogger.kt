// Stand-in for Crashlytics' AnalyticsEventLogger interface (Crashlytics is not served here).
package com.google.firebase.crashlytics.internal.analytics

import android.os.Bundle

interface AnalyticsEventLogger {
    fun logEvent(name: String, params: Bundle?)
}
