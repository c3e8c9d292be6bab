package app.ralralix.listeners

import com.talrerel.quadenix.android.activities.fragments.BarCodeFragment

/**
 * Stops the camera source of the barcode preview, if any, and clears the preview size.
 */
object BarCodeCameraStopAction : (BarCodeFragment.ViewHolder) -> Unit {

    override fun invoke(holder: BarCodeFragment.ViewHolder) {
        val preview = holder.preview
        // Unlike the release action, the source stays attached to the preview after stopping.
        if (preview.cameraSource != null) {
            preview.cameraSource!!.stop()
        }
        // Cleared even when there is no camera source.
        preview.previewSize = null
    }
}
