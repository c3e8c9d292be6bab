/*
 * Builds the name from a Locale.US timestamp and System.nanoTime; Locale.US keeps the date digits
 * ASCII whatever the device language.
 */
package com.talrerel.quadenix.core.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Small helpers shared by the SDK and the app. */
object BaseUtils {
    /**
     * A new file name for an image (or, with another [extension], a document made from one),
     * unique on this device: the date and time, then the nanosecond clock so two names made in
     * the same millisecond still differ, e.g. "IMG_20240102_030405_123_98765.png".
     */
    @JvmStatic
    @JvmOverloads
    fun imageFileName(extension: String = ".png"): String {
        // A new formatter per call: SimpleDateFormat is not thread-safe.
        val stamp = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date())
        // The extension is appended as given, so it must carry its own dot, e.g. "jpg" gives a
        // name ending "_98765jpg".
        return "IMG_${stamp}_${System.nanoTime()}$extension"
    }
}
