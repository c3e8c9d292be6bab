// Stand-in for Mobile Vision, which runs in Google Play services on a device: follows one item
// across frames.
package com.google.android.gms.vision

/**
 * Told when its item first appears, is seen again, and is gone; does nothing unless overridden.
 */
open class Tracker<T> {
    open fun onNewItem(id: Int, item: T) {}

    open fun onUpdate(detections: Detector.Detections<T>, item: T) {}

    /**
     * The real Tracker also has onMissing, called while its item is briefly out of the frames;
     * this one has none.
     */
    open fun onDone() {}
}
