/*
 * A single stateless entry point: request and checkAndRequest do the same thing. The saved flag
 * reflects the read permission as it stood when the call began, and ad initialization starts in
 * the same call without waiting for the user's answer to any prompt.
 */
package permission

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

/**
 * Records in "PERMISSION" / "PERMISSIONKEY" whether the storage permission is held (DownloadTask
 * reads it), asks for it on API 23 to 28 where it is not (request code 1026), then initializes
 * ads with listener.
 */
object PermissionHelper {

    fun request(activity: Activity, listener: OnInitializationCompleteListener) {
        checkAndRequest(activity, listener)
    }

    fun checkAndRequest(activity: Activity, listener: OnInitializationCompleteListener) {
        val held = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        activity.getSharedPreferences("PERMISSION", Context.MODE_PRIVATE).edit().putBoolean("PERMISSIONKEY", held).apply()
        // Below API 23 permissions are granted at install, and from API 29 on no prompt is made
        // whatever held is.
        if (!held && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= 28) {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                1026
            )
        }
        // Runs whether or not a prompt was shown; listener is called once the SDK finishes
        // initializing.
        MobileAds.initialize(activity, listener)
    }
}
