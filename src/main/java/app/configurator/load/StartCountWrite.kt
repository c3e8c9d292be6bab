/*
 * Adds extraValue to the stored start count: a stored 4 with extraValue 1 becomes 5, and with no
 * stored count the result is extraValue itself.
 */
package app.configurator.load

import app.configuration.accessory.PreferencesData
import app.configuration.accessory.PreferencesData.Key

/**
 * Adds [extraValue] to the start counter stored in the preferences (a missing count reads as 0).
 */
class StartCountWrite(private val extraValue: Int) : (PreferencesData) -> Unit {
    override fun invoke(prefs: PreferencesData) {
        prefs.put(Key.START_COUNT, prefs.getInt(Key.START_COUNT, 0) + extraValue)
    }
}
