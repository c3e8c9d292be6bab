/*
 * Opens a URL with an ACTION_VIEW intent.
 */
package app.support

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.optimumvariance.R

object UrlOpener {
    /**
     * Returns true only when startActivity succeeds.
     */
    fun openUrl(activity: Activity, url: String?): Boolean {
        // If zzds.i0(url) is false, no intent is built and false is returned.
        if (zzds.i0(url)) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            try {
                activity.startActivity(intent)
                return true
            } catch (e: ActivityNotFoundException) {
                // No app can handle the URI, so the user sees a generic error and false is
                // returned.
                Toast.makeText(activity, R.string.error_generic, Toast.LENGTH_SHORT).show()
            }
        }

        return false
    }
}
