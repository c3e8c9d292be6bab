// Stand-in for Mobile Vision, which runs in Google Play services on a device: a detector finds
// nothing by itself; it passes on the items its camera source is shown by a test.
package com.google.android.gms.vision

import android.util.SparseArray

/**
 * Hands the items found in each frame, keyed by tracking id, to its processor.
 */
abstract class Detector<T> {
    private var processor: Processor<T>? = null

    fun setProcessor(processor: Processor<T>) {
        this.processor = processor
    }

    /** Always true: the stand-in needs no download of detection models. */
    val isOperational: Boolean
        get() = true

    /** Releases the processor; later frames are dropped. */
    fun release() {
        processor?.release()
        processor = null
    }

    /** Hands one frame's items to the processor, if any. */
    internal fun deliver(items: SparseArray<T>) {
        processor?.receiveDetections(Detections(items))
    }

    /** Receives the items of each frame. */
    interface Processor<T> {
        fun receiveDetections(detections: Detections<T>)

        fun release()
    }

    /** The items found in one frame, keyed by tracking id. */
    class Detections<T> internal constructor(val detectedItems: SparseArray<T>)
}
