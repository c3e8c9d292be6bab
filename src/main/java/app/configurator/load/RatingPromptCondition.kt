/*
 * Decides whether the rating prompt is due from the stored start count, a start time from the
 * interface store and a stored next-prompt date. When it is due, it sets the shared flag and
 * writes a preference through PreferenceWrite.
 */
package app.configurator.load

import app.analytics2.AppController
import app.configuration.accessory.PreferencesData
import app.configuration.accessory.PreferencesData.Key
import app.data.db.DataLayer
import app.data.db.DataLayer.DataType
import app.configuration.bridge.DateFormats
import java.util.Date
import kotlin.jvm.internal.Ref

/**
 * Checks whether the rating pop-up is due and, if so, flags it as shown
 * and updates the stored preferences.
 */
class RatingPromptCondition(private val shown: Ref.BooleanRef) : Function1<PreferencesData, Unit> {
	override fun invoke(prefs: PreferencesData
	) {
		run {
			val count =
				prefs.getInt(Key.START_COUNT, 0)
			if (count >= 5) {
				val dateMs: Long? =
					AppController.getInterfaceStore().getStartTime()
				val nowMs = System.currentTimeMillis()
				// 15 * 2 * 1000 is 30,000 ms, so at least 30 seconds must have passed since the
				// start time.
				val oneDuration = 15 * 2 * 1000
				if (dateMs != null) {
					val deltaTimelineMs = nowMs - dateMs
					if (deltaTimelineMs >= oneDuration) {
						val nextDateStr =
							prefs.getString(
								Key.NEXT_RATING_POP_UP_DATE
							)
						var nextDate: Date? = null
						try {
							nextDate = if (nextDateStr != null) DateFormats.parseDbDate(
								nextDateStr
							) else null
						} catch (ignored: Exception) {
						}
						// A missing or unparsable next date counts as due, since parse errors are
						// swallowed above.
						if (nextDate == null || Date().after(nextDate)) {
							shown.element = true
							PreferenceWrite(0, 1).invoke(
								DataLayer.instance!!.get(DataType.PREFERENCES) as PreferencesData
							)
						}
					}
				}
			}
		}
	}
}
