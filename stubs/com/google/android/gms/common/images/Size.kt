// Stand-in for Google Play services (which a device provides): the size of a camera preview.
package com.google.android.gms.common.images

/**
 * A width and height in pixels.
 */
class Size(val width: Int, val height: Int)
