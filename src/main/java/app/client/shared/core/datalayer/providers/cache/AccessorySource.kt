/*
 * The accessory cache: a filtered, sorted cursor of accessories for a target configuration and
 * part location, a cursor over assembly or sub-assembly links, and removal of orphan links.
 */
package app.client.shared.core.datalayer.providers.cache

import app.data.db.DbCursor
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration

/**
 * Queries on the cached accessories.
 */
interface AccessorySource {
    fun queryAccessories(furnitureID: Long?, userReference: String?, configChoice: String?, target: Configuration, partLocation: PartInstance.PartLocation, partCompatibility: PartInstance.PartCompatibility, shouldPurgeOldLinks: Boolean, sorting: SortingOrder): DbCursor
    fun getAssemblyLinksOrSubAssemblyLinks(id: Long?, internalReference: String?, configChoice: String?, instance: PartInstance?): DbCursor
    fun cleanUpOrphanLinks()
}
