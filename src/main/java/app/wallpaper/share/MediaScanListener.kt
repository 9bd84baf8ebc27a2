/*
 * One shared, stateless scan callback; path or uri may be null, and the log line then prints null
 * as text.
 */
package app.wallpaper.share

import android.media.MediaScannerConnection
import android.net.Uri
import android.util.Log

/**
 * Scan callback for a file written by saveToFile. The scan puts it into the gallery; only the
 * outcome is logged here.
 */
object MediaScanListener : MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(path: String?, uri: Uri?) {
        Log.i("Tag", "Scanned $path -> $uri")
    }
}
