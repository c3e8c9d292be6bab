// Stand-in for Mobile Vision, which runs in Google Play services on a device: gives each item
// found in frames its own tracker.
package com.google.android.gms.vision

import android.util.SparseArray

/**
 * Creates a tracker from its factory for each new tracking id, updates it while its item is in
 * the frames, and ends it in the first frame without the item (the real one waits a few frames).
 */
class MultiProcessor<T> private constructor(private val factory: Factory<T>) : Detector.Processor<T> {
    private val trackers = SparseArray<Tracker<T>>()

    override fun receiveDetections(detections: Detector.Detections<T>) {
        val items = detections.detectedItems
        for (i in trackers.size() - 1 downTo 0) {
            if (items.indexOfKey(trackers.keyAt(i)) < 0) {
                // No onMissing call comes before onDone here. The real MultiProcessor reports a
                // missing item to onMissing for a few frames before ending its tracker.
                trackers.valueAt(i).onDone()
                trackers.removeAt(i)
            }
        }
        for (i in 0 until items.size()) {
            val id = items.keyAt(i)
            val item = items.valueAt(i)
            val tracker = trackers.get(id)
            if (tracker == null) {
                factory.create(item).also {
                    trackers.put(id, it)
                    it.onNewItem(id, item)
                }
            } else {
                tracker.onUpdate(detections, item)
            }
        }
    }

    override fun release() {
        for (i in 0 until trackers.size()) {
            trackers.valueAt(i).onDone()
        }
        trackers.clear()
    }

    /** Creates the tracker of a new item. */
    interface Factory<T> {
        fun create(item: T): Tracker<T>
    }

    class Builder<T>(private val factory: Factory<T>) {
        fun build(): MultiProcessor<T> = MultiProcessor(factory)
    }
}
