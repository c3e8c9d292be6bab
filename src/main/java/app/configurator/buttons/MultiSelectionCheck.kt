/*
 * True only when the version cache enables multimeuble and ModelConfiguration enables
 * multi-selection. The cache is read first, so DataLayer.instance must be set.
 */
package app.configurator.buttons

import android.content.res.Resources
import app.catalog.tasks.VersionCache
import app.data.db.DataLayer
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration

object MultiSelectionCheck : (Resources) -> Boolean {
	override fun invoke(resources: Resources): Boolean =
		(DataLayer.instance!!.get(
			DataLayer.DataType.VERSION
		) as VersionCache).isMultimeubleEnabled && ModelConfiguration.isMultiSelectionEnabled
}
