// Stand-in for ARCore, which needs a device camera: the CPU image of a frame, which no camera
// fills here, so one plain colour (a grey-beige wall) in ARCore's YUV 4:2:0 layout.
package com.google.ar.core

import android.graphics.ImageFormat
import android.media.Image
import java.nio.ByteBuffer

/**
 * A YUV_420_888 image of the given dimensions (width, height): a full-size Y plane and
 * half-size U and V planes, each of one value.
 */
internal class CameraImage(dimensions: IntArray) : Image() {
    private val width = dimensions[0]
    private val height = dimensions[1]
    private val planes = arrayOf(
        ColourPlane(width, width * height, 170),
        ColourPlane(width / 2, width / 2 * (height / 2), 118),
        ColourPlane(width / 2, width / 2 * (height / 2), 140),
    )

    override fun getFormat(): Int = ImageFormat.YUV_420_888
    override fun getWidth(): Int = width
    override fun getHeight(): Int = height
    override fun getTimestamp(): Long = 0L
    override fun getTransform(): Int = 0
    override fun getScalingMode(): Int = 0
    override fun getPlanes(): Array<Image.Plane> = arrayOf(*planes)
    /**
     * Closing does nothing here, so the planes stay readable afterwards, unlike
     * android.media.Image, whose accessors throw IllegalStateException once it is closed.
     */
    override fun close() {}

    /** One plane of [size] bytes, all [value], rows of [rowStride] bytes, one byte a pixel. */
    private class ColourPlane(private val rowStride: Int, size: Int, value: Int) : Image.Plane() {
        private val buffer = ByteBuffer.allocate(size).apply { while (hasRemaining()) put(value.toByte()); rewind() }

        override fun getRowStride(): Int = rowStride
        override fun getPixelStride(): Int = 1
        override fun getBuffer(): ByteBuffer = buffer
    }
}
