/*
 * Reads the CONFIGURATION_MAX_COUNT integer parameter for the context and returns it as a Double.
 */
package app.cart.controller

import android.content.Context
import app.secure.prefs.AppParameters

object MaxConfigurationCountGetter : (Context) -> Double {
    override fun invoke(context: Context): Double =
        AppParameters.getInt(context, "CONFIGURATION_MAX_COUNT").toDouble()
}
