// Stand-in for libGDX's Android backend configuration (gdx-backend-android), whose renderer needs
// a device's GL. Here AndroidFragmentApplication renders through gdx-backend-headless's mock
// graphics: the surface format is only reported back by Gdx.graphics.getBufferFormat().
package com.badlogic.gdx.backends.android

/**
 * How AndroidFragmentApplication.initializeForView sets up the rendering surface. Fields, not
 * properties, so that Java callers set them as they would on the library's class.
 */
open class AndroidApplicationConfiguration {
    /** Bits per colour channel, depth and stencil of the surface, and its multisample count. */
    @JvmField var r: Int = 8
    /**
     * Only the surface fields exist here; libGDX's class also has options such as useAccelerometer
     * and useImmersiveMode.
     */
    @JvmField var g: Int = 8
    @JvmField var b: Int = 8
    @JvmField var a: Int = 0
    @JvmField var depth: Int = 16
    @JvmField var stencil: Int = 0
    @JvmField var numSamples: Int = 0
}
