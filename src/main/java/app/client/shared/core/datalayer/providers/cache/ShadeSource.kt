package app.client.shared.core.datalayer.providers.cache

import app.data.db.DbCursor
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance

/**
 * The cached shades.
 */
interface ShadeSource {
    /**
     * One row with one boolean column: whether a shade named by [id], [reference] or
     * [configChoice] is linked to the dressing and zone of [instance]'s compatibility (the shade
     * counterpart of [AccessorySource.getAssemblyLinksOrSubAssemblyLinks]).
     */
    fun queryAvailability(id: Long?, reference: String?, configChoice: String?, instance: PartInstance): DbCursor
}
