/*
 * Sizes the camera preview view so its aspect ratio matches the fragment's preview size, swapping
 * width and height in any orientation other than landscape.
 */
package app.camera

import android.content.res.Configuration
import com.talrerel.quadenix.android.activities.fragments.camera.CameraFragmentV21
import com.talrerel.quadenix.android.activities.fragments.camera._CameraFragmentBase

class ConfigurePreviewSize( val fragment: CameraFragmentV21 ) : (com.talrerel.quadenix.android.activities.fragments.camera.CameraViewHolder) -> Unit {
    override fun invoke(holder: com.talrerel.quadenix.android.activities.fragments.camera.CameraViewHolder) {
        // previewSize must be set before this runs, or the !! throws; a 1920x1080 preview size
        // gives a 1080x1920 ratio in portrait.
        if (holder.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            holder.textureView.setAspectRatio(fragment.previewSize!!.width, fragment.previewSize!!.height)
        } else {
            holder.textureView.setAspectRatio(fragment.previewSize!!.height, fragment.previewSize!!.width)
        }
    }
}
