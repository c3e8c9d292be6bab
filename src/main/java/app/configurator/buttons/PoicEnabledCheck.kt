/*
 * Returns the version cache's isPoicEnabled flag; DataLayer.instance must be set, or the !!
 * throws.
 */
package app.configurator.buttons

import android.content.res.Resources
import app.catalog.tasks.VersionCache
import app.data.db.DataLayer

object PoicEnabledCheck : (Resources) -> Boolean{
	override fun invoke(resources: Resources): Boolean =
		(DataLayer.instance!!.get(
			DataLayer.DataType.VERSION,
		) as VersionCache).isPoicEnabled
}
