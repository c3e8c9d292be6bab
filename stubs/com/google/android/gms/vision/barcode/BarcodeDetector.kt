// Stand-in for Mobile Vision's barcode detector, which runs in Google Play services on a device:
// it reports only the barcodes that its camera source is shown by a test.
package com.google.android.gms.vision.barcode

import android.content.Context
import android.util.SparseArray
import com.google.android.gms.vision.Detector

/**
 * Reports the barcodes of each frame, each raw value keeping one tracking id across frames.
 */
class BarcodeDetector private constructor() : Detector<Barcode>() {
    private val trackingIds = HashMap<String, Int>()

    /** Reports one frame's barcodes. */
    internal fun receiveCodes(barcodes: List<Barcode>) {
        val items = SparseArray<Barcode>()
        for (barcode in barcodes) {
            items.put(trackingIds.getOrPut(barcode.rawValue) { trackingIds.size }, barcode)
        }
        deliver(items)
    }

    /**
     * There is no format filter here, unlike the real builder's setBarcodeFormats.
     */
    class Builder(@Suppress("UNUSED_PARAMETER") context: Context) {
        fun build(): BarcodeDetector = BarcodeDetector()
    }
}
