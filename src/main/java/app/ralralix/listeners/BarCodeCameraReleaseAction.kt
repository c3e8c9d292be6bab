package app.ralralix.listeners

import com.talrerel.quadenix.android.activities.fragments.BarCodeFragment

/**
 * Releases the camera source of the barcode preview, if any, and detaches it from the preview.
 */
object BarCodeCameraReleaseAction : (BarCodeFragment.ViewHolder) -> Unit {

    override fun invoke(holder: BarCodeFragment.ViewHolder) {
        val preview = holder.preview
        preview.cameraSource?.release()
        // Cleared after release so that later stop or restart calls skip the released source.
        preview.cameraSource = null
    }
}
