/*
 * Reads a stored float on each call, giving null instead of a default when the key is absent.
 */
package app.secure.prefs

import android.content.Context

class NullableFloatLoader(
	private val key: String,
	private val context: Context,
) : () -> Float? {

	override fun invoke(): Float? =
		if (AppParameters.preferences.contains(key)) {
			// The fallback is computed first, so an unknown key throws even when stored.
			AppParameters.preferences.getFloat(key, AppParameters.getFloatFallback(context, key))
		} else {
			null
		}
}
