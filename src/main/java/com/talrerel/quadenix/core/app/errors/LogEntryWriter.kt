/*
 * Appends a fixed header line, then the entry's own lines, to the list it is invoked on, leaving
 * earlier lines in place.
 */
package com.talrerel.quadenix.core.app.errors

/**
 * Writes a log entry's lines after a header into the lines sent with an error report (the app's
 * `log`).
 */
class LogEntryWriter(private val entry: UrlLogEntry) : (MutableList<String>) -> Unit {
    override fun invoke(lines: MutableList<String>) {
        lines.add("EXTRA LOGS FOR ERROR")
        lines.addAll(entry.lines())
    }
}
