// Stand-in for ARCore, which needs a device camera: the light estimate of a frame.
package com.google.ar.core

/**
 * Whether the light of a frame could be estimated.
 */
class LightEstimate internal constructor(val state: State) {
    enum class State { NOT_VALID, VALID }
}
