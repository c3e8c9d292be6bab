package app.configurator.buttons

import android.content.res.Resources
import app.data.db.DataLayer
import com.talrerel.quadenix.core.datalayer.cached.VersionData

object WebLinkIn3dGetter : (Resources) -> Boolean {
    /**
     * Throws if the data layer instance is null.
     */
    override fun invoke(resources: Resources) =
        (DataLayer.instance!!.get(DataLayer.DataType.VERSION) as VersionData).version.displayWebLinkIn3d
}
