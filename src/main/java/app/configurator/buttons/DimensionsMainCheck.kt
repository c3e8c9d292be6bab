/*
 * True when the dimensions-is-main flag equals expected and the version cache reports
 * isPoiiEnabled. The flag is compared first, so the cache is read only on a match.
 */
package app.configurator.buttons

import android.content.res.Resources
import app.catalog.tasks.VersionCache
import app.data.db.DataLayer
import com.talrerel.quadenix.android.optimumvariance.R

class DimensionsMainCheck(
	private val expected: Boolean,
) : (Resources) -> Boolean {
	override fun invoke(resources: Resources): Boolean =
		ToolbarButtons.contentLazy.getBoolean(
			resources,
			R.bool.configurator_button_dimensions_is_main,
		) == expected &&
			(DataLayer.instance!!.get(
				DataLayer.DataType.VERSION,
			) as VersionCache).isPoiiEnabled()
}
