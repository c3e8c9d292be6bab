/*
 * Turns one cursor row into a furniture id paired with its FurnitureVariant, taking the catalog
 * from the matching furniture in the supplied map.
 */
package app.catalog.tasks

import app.data.db.DataLayer
import app.data.db.DbCursor
import app.data.db.EntityTask
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.objects.server.Furniture
import com.talrerel.quadenix.core.model.objects.server.FurnitureVariant

class FurnitureVariantMapper(entity: DataLayer) : EntityTask(entity) {

    fun DbCursor.mapFurnitureVariant(furnitures: Map<Long, Furniture>): Pair2<Long, FurnitureVariant> {
        // Column 0 must be non-null, and its id must be a key of furnitures, or getValue throws
        // NoSuchElementException.
        val furnitureId = getLongOrNull(0)!!
        return Pair2(
            furnitureId,
            FurnitureVariant(
                getLongOrZero(2),
                furnitures.getValue(furnitureId).catalog(),
                getStringOrEmpty(3),
                getStringOrEmpty(4),
                getLongOrZero(5),
                getBoolean(1),
            ),
        )
    }
}
