// Stand-in for Mobile Vision barcodes, which are read by Google Play services on a device: a code
// as a test shows it to the camera.
package com.google.android.gms.vision.barcode

/**
 * A code read from a frame: its raw value and its value as displayed.
 */
class Barcode @JvmOverloads constructor(
    @JvmField val rawValue: String,
    @JvmField val displayValue: String = rawValue,
)
