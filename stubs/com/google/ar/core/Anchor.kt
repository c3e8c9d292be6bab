// Stand-in for ARCore, which needs a device camera and motion sensors: a point fixed in the
// world.
package com.google.ar.core

/**
 * A pose fixed in the world.
 */
class Anchor(val pose: Pose)
