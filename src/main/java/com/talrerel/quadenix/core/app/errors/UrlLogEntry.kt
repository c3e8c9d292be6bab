package com.talrerel.quadenix.core.app.errors

/** A log entry naming the web page ([url]) that could not be opened; null when none was given. */
class UrlLogEntry(val url: String?) {
    /** The entry's lines. */
    fun lines(): List<String> = listOf("URL: " + (url ?: "null"))
}
