// Stand-in for Google Mobile Ads' initialization types (not served here): called members only.
package com.google.android.gms.ads.initialization

/**
 * Has no members, unlike the SDK's, which offers getAdapterStatusMap.
 */
interface InitializationStatus

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(initializationStatus: InitializationStatus)
}
