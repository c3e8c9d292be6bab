/*
 * Theme button predicate whose answer is the ModelConfiguration theme-button flag alone, without
 * reading the given Resources.
 */
package app.configurator.buttons

import android.content.res.Resources
import app.catalog.tasks.VersionCache
import app.data.db.DataLayer
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration

object ThemeButtonCheck : (Resources) -> Boolean {
	override fun invoke(resources: Resources): Boolean {
		// DataLayer.instance must be set, because the !! throws on null before the flag is read.
		val versionCache: VersionCache = DataLayer.instance!!.get(DataLayer.DataType.VERSION) as VersionCache
		return ModelConfiguration.isThemeButtonEnabled
	}
}
