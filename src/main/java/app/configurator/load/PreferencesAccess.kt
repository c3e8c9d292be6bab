package app.configurator.load

import app.configuration.accessory.PreferencesData
import app.data.db.DataLayer
import app.data.db.DataLayer.DataType

object PreferencesAccess {
	/**
	 * Each value carries the key used for it in analytics.
	 */
	enum class ReportCategory constructor(val analyticsKey: String) {
		AR_PROBLEMS("ar_problems"),
		BUGS("bugs"),
		DOWNLOAD_PROBLEMS("download_problems"),
		MISSING_PRODUCTS("missing_products"),
		MISSING_PURCHASE("missing_purchase"),
		OTHER("other");
	}

	@JvmStatic
	var enabled = false

	fun withPreferences(
		block: PreferencesData.() -> Unit
	) {
		(DataLayer.instance!!.get(DataType.PREFERENCES) as PreferencesData).run(block)
	}

	/** Increase profile starting count  */
	@JvmStatic
	fun writeStartCount(extraValue: Int = 1) {
		// Adds extraValue to the stored start count; the default adds one.
		withPreferences(StartCountWrite(extraValue))
	}
	@JvmStatic
	fun writePreference(
		value: Int = 0,
		key: Int = 0
	) {
		// Note the order: the key is passed before the value.
		withPreferences(
			PreferenceWrite(
				key,
				value
			)
		)
	}

	// For ConfiguratorHost.kt: the rating dialog's answers.
	/** Counts the starts again from zero and holds the rating prompt back [count] months. */
	@JvmStatic
	fun setPreferenceCount(count: Int) {
		writePreference(value = count)
	}

	/** Takes one start off the count, so the rating prompt comes back a start later. */
	@JvmStatic
	fun decrementCount() {
		writeStartCount(-1)
	}
}
