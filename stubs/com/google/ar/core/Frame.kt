// Stand-in for ARCore, which needs a device camera and motion sensors: one frame of the session.
package com.google.ar.core

/**
 * The camera and the light estimate of one frame.
 */
class Frame internal constructor(val camera: Camera, val lightEstimate: LightEstimate)
