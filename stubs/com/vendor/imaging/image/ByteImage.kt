// Stand-in for the maker's imaging library's byte image, which neither the project nor a registry
// has: it holds the planes of bytes it is given and does nothing with them.
package com.vendor.imaging.image

/**
 * An image of [bandCount] byte planes (red, green, blue for 3), each as large as the image.
 */
class ByteImage(private val width: Int, val height: Int, bandCount: Int) {

    /** The image's planes. */
    val raster = Raster(Array(bandCount) { Band(ByteArray(width * height)) })

    fun width(): Int = width

    /** The planes of an image, band 0 first. */
    class Raster(val bands: Array<Band>)

    /** One plane of bytes, one a pixel. */
    class Band(data: ByteArray) {
        var bytes: ByteArray = data
            private set

        fun setData(data: ByteArray) {
            bytes = data
        }
    }
}
