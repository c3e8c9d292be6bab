/*
 * Clears START_COUNT on the given preferences, then runs PreferenceCountUpdate with the stored
 * start count and 0 on the DataLayer's preferences.
 */
package app.configurator.load

import app.data.db.DataLayer
import app.configuration.accessory.PreferencesData

internal class PreferenceCountWriter(private val startCount: Int) : (PreferencesData) -> Unit {
    override fun invoke(preference: PreferencesData) {
        preference.put(PreferencesData.Key.START_COUNT, null)
        PreferenceCountUpdate(startCount, 0).invoke(
            DataLayer.instance!!.get(DataLayer.DataType.PREFERENCES) as PreferencesData
        )
    }
}
