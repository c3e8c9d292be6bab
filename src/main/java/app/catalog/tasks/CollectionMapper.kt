/*
 * Turns one cursor row into an FCollection. Column 0 (id, required), column 1 (name) and column 2
 * (technical information) come from the row, and every other field is set to a fixed default.
 */
package app.catalog.tasks

import app.data.db.DataLayer
import app.data.db.DbCursor
import app.data.db.EntityTask
import com.talrerel.quadenix.core.model.objects.server.FCollection

class CollectionMapper(entity: DataLayer) : EntityTask(entity) {
    fun mapCollection(
            cursor: DbCursor, data: FCollection.CollectionTempData): FCollection {
        data.apply {
            // A null id throws instead of producing a collection.
            id = cursor.getLongOrNull(0) ?: throw NullPointerException()
            name = cursor.getStringOrEmpty(1)
            reference = ""
            observation = null
            technicalInformation = cursor.getString(2)
            technicalDescription = null
            style = null
            providerId = null
            providerName = null
            designerName = null
            congres = null
            isActive = true
            isWebSendingEnabled = true
        }

        return FCollection(data)
    }
}
