/*
 * Stores a Double as the CONFIGURATION_MAX_COUNT integer parameter; toInt truncates, so 3.9 is
 * saved as 3.
 */
package app.cart.controller

import android.content.Context
import app.secure.prefs.AppParameters

object MaxConfigurationCountSetter : (Context, Double) -> Unit {
    override fun invoke(context: Context, value: Double) {
        AppParameters.setInt(context, "CONFIGURATION_MAX_COUNT", value.toInt())
    }
}
