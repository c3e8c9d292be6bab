package app.configurator.load

import app.configuration.accessory.PreferencesData
import app.configuration.accessory.PreferencesData.Key

/**
 * Increments the start counter stored in the preferences.
 */
object StartCountIncrement : Function1<PreferencesData, Unit> {
	override fun invoke(prefs: PreferencesData
	) {
		// A missing count reads as 0, so the first call stores 1.
		val value =
			prefs.getInt(Key.START_COUNT, 0)
		prefs.put(
			Key.START_COUNT,
			value + 1
		)
	}
}
