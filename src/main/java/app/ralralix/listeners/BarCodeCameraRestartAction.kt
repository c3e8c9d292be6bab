package app.ralralix.listeners

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.talrerel.quadenix.android.activities.fragments.BarCodeFragment
import java.io.IOException

/**
 * Request code passed with the Play Services error dialog.
 */
private const val RC_HANDLE_GMS = 9001

/**
 * Restarts the barcode scanning camera.
 *
 * - Checks the availability of Google Play Services and shows an error dialog if unavailable.
 * - Attaches the fragment's camera source to the preview and starts it.
 * - On an [IOException], releases the camera source and clears it from the fragment.
 *
 * @param fragment The barcode scanning fragment associated with this action, providing access to camera resources.
 */
class BarCodeCameraRestartAction(private val fragment: BarCodeFragment) : (BarCodeFragment.ViewHolder) -> Unit {

    override fun invoke(holder: BarCodeFragment.ViewHolder) {
        // check that the device has play services available.
        val code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(holder.context.applicationContext)
        // The dialog is only shown. Execution continues and the camera is still restarted.
        if (code != ConnectionResult.SUCCESS) {
            val dlg = GoogleApiAvailability.getInstance().getErrorDialog(fragment.activity, code, RC_HANDLE_GMS)
            dlg.show()
        }
        // Kept in a local so the catch block can release this source even after the fragment's
        // field changes.
        val source = fragment.cameraSource
        // Without a fragment camera source nothing is attached or started.
        if (source != null) {
            try {
                val preview = holder.preview
                if (fragment.cameraSource == null) {
                    if (preview.cameraSource != null) {
                        preview.cameraSource!!.stop()
                    }
                    preview.previewSize = null
                }
                // The preview and the fragment now share the same source object.
                preview.cameraSource = fragment.cameraSource
                if (preview.cameraSource != null) {
                    // The start request is flagged first, so startIfReady can start now or later
                    // once the preview is ready.
                    preview.startRequested = true
                    preview.startIfReady()
                }
            } catch (e: IOException) {
                // On failure the source is released and cleared from the fragment, so the next
                // restart does not reuse it.
                source.release()
                fragment.cameraSource = null
            }
        }
    }
}
