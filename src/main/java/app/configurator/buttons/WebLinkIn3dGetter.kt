/*
 * Returns the version cache's displayWebLinkIn3d flag, taken from the data layer; the resources
 * argument is not read.
 */
package app.configurator.buttons

import android.content.res.Resources
import app.data.db.DataLayer
import app.catalog.tasks.VersionCache

object WebLinkIn3dGetter : (Resources) -> Boolean {
    override fun invoke(resources: Resources) =
        (DataLayer.instance!!.get(DataLayer.DataType.VERSION) as VersionCache).version.displayWebLinkIn3d
}
