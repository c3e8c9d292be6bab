/*
 * Maps one row of the dynamic field links into a FurnitureDynamicField, refilling the caller's
 * temp data for each row.
 */
package app.catalog.tasks

import app.data.db.DataLayer
import app.data.db.DbCursor
import app.data.db.EntityTask
import com.talrerel.quadenix.core.model.objects.server.FurnitureDynamicField

/**
 * Reads the dynamic field values of furnitures from the dynamic field links of the catalog cache.
 */
class DynamicFieldMapper(entity: DataLayer) : EntityTask(entity) {

    /**
     * Columns as the links query selects them: fieldable id, dynamic field id, value. The temp
     * data is overwritten for every row.
     */
    fun mapField(cursor: DbCursor, data: FurnitureDynamicField.FurnitureDynamicFieldTempData): FurnitureDynamicField {
        // The fieldable id is stored as the furniture id; NULL ids read as 0.
        data.furnitureId = cursor.getLongOrZero(0)
        data.dynamicFieldId = cursor.getLongOrZero(1)
        // The value stays null when the column is NULL.
        data.value = cursor.getString(2)
        return FurnitureDynamicField(data)
    }
}
