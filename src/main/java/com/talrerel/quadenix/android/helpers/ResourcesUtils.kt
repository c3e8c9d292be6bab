package com.talrerel.quadenix.android.helpers

/** Shared sizes of the app's resources. */
object ResourcesUtils {
    /**
     * The size multiplier of photos decoded for a screen rather than for a zoom: three quarters
     * of the view's size, as the app's other image lists load theirs, to spare the heap.
     */
    const val LOW_HEAP_MULT = 0.75f
}
