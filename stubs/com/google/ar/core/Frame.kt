// Stand-in for ARCore, which needs a device camera and motion sensors: one frame of the session.
package com.google.ar.core

import android.media.Image

/**
 * The camera and the light estimate of one frame.
 */
class Frame internal constructor(val camera: Camera, val lightEstimate: LightEstimate) {

    /** The camera's CPU image: with no camera here, one plain colour of the image intrinsics' size. */
    fun acquireCameraImage(): Image = CameraImage(camera.imageIntrinsics.getImageDimensions())
}
