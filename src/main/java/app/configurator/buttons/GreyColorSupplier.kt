/*
 * Returns a fixed, opaque light grey as an ARGB int, parsed again on each call.
 */
package app.configurator.buttons

import android.graphics.Color

object GreyColorSupplier : () -> Int {
	override fun invoke(): Int = Color.parseColor("#DCDCDC")
}
