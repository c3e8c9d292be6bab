/*
 * Turns the current DbCursor row into a Furniture by passing the fixed temp data and an empty map
 * to the owner's readFurniture.
 */
package app.catalog.tasks

import app.data.db.DbCursor
import com.talrerel.quadenix.core.model.objects.server.Furniture

/** Get a furniture out of its cursor. */
internal class FurnitureMapper(
    private val tempData: Furniture.FurnitureTempData,
    private val owner: FurnitureLoader
) : (DbCursor) -> Furniture {
  override fun invoke(cursor: DbCursor): Furniture {
    return owner.readFurniture(tempData, cursor, emptyMap())
  }
}
