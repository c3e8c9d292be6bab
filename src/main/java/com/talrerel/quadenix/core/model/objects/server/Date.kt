/*
 * Wraps a timestamp and keeps the most recently constructed one in a volatile shared slot.
 */
package com.talrerel.quadenix.core.model.objects.server

/**
 * The server's current date, as a timestamp; the last one read is kept for the download run.
 */
class Date(val date: Long) {
    init {
        // Runs on every construction, so the last Date built replaces any earlier one until
        // clearCache is called.
        cached = this
    }

    companion object {
        @Volatile
        private var cached: Date? = null

        /** The last date read from the server, or null after [clearCache]. */
        @JvmStatic
        fun cachedDate(): Date? = cached

        @JvmStatic
        fun clearCache() {
            cached = null
        }
    }
}
