/*
 * Writes the rating prompt's preferences, with one class under two names. The start count is
 * overwritten rather than added to, and the next prompt date is the current time moved by whole
 * months.
 */
package app.configurator.load

import app.configuration.accessory.PreferencesData
import app.configuration.accessory.PreferencesData.Key
import app.configuration.bridge.DateFormats
import java.util.Calendar

/**
 * Sets the rating prompt's counters: the start count back to [startCount], and the next date the
 * prompt may show to [delayMonths] months from now (0: at once, once enough starts are counted).
 */
class PreferenceWrite(private val startCount: Int, private val delayMonths: Int) : (PreferencesData) -> Unit {
    override fun invoke(prefs: PreferencesData) {
        prefs.put(Key.START_COUNT, startCount)
        val next = Calendar.getInstance()
        // Calendar lowers a day that lies past the end of the target month to that month's last
        // day, and a negative delay moves the date back.
        next.add(Calendar.MONTH, delayMonths)
        prefs.put(Key.NEXT_RATING_POP_UP_DATE, DateFormats.formatDbDate(next.time))
    }
}

/**
 * The same write under the name the preference count writer uses.
 */
typealias PreferenceCountUpdate = PreferenceWrite
