/*
 * Builds one FurnitureLoader.ResultBuckets from five cursor queries on the loader's SQL registry,
 * run in a fixed order and all tagged with the id of the current catalog. The first three queries
 * fill roomNodes, itemNodes and summaries row by row. The last two work as a filter: ids from
 * queryForDressing(true) are gathered first, and rows of queryForDressing(false) reach standNodes
 * only when their id is among them. Each cursor is closed by use when its loop ends.
 */
package app.catalog.tasks

import app.data.db.DataLayer
import java.util.concurrent.Callable

/**
 * Reads the rows of the current catalog into result buckets. Stand nodes are only kept when their
 * id is also found among the rows selected with the flag set.
 */
internal class CatalogLoadTask(
    private val repository: FurnitureLoader
) : Callable<FurnitureLoader.ResultBuckets> {

  override fun call(): FurnitureLoader.ResultBuckets {
    val buckets = FurnitureLoader.ResultBuckets()
    // Both !! throw a NullPointerException when the DataLayer singleton or the catalog is absent,
    // so the task must run only once they exist.
    val currentCatalog = DataLayer.instance!!.catalogs().getCatalog(false)!!
    val currentCatalogId = currentCatalog.id
    repository.entity.provider.getSqlRegistry()
        .furnitures()
        .queryByCatalog()
        .use { cursor ->
          while (cursor.moveToNext()) {
            // Column 3 is read with the current catalog id as its fallback, so these rows still
            // get a catalog id.
            buckets.roomNodes.add(
                FurnitureLoader.ItemRow(
                    cursor.getLongOrZero(0),
                    cursor.getStringOrEmpty(1),
                    cursor.getStringOrEmpty(2),
                    cursor.getLongOrDefault(3, currentCatalogId)))
          }
        }
    repository.entity.provider.getSqlRegistry()
        .furnitures()
        .queryWithThemes()
        .use { cursor ->
          while (cursor.moveToNext()) {
            buckets.itemNodes.add(
                FurnitureLoader.ItemRow(
                    cursor.getLongOrZero(0),
                    cursor.getStringOrEmpty(1),
                    cursor.getStringOrEmpty(2),
                    cursor.getLongOrDefault(3, currentCatalogId)))
          }
        }
    repository.entity.provider.getSqlRegistry()
        .themes()
        .getThemesWithLinks()
        .use { cursor ->
          while (cursor.moveToNext()) {
            // Summaries always take the current catalog id rather than a column value.
            buckets.summaries.add(
                FurnitureLoader.SummaryRow(
                    cursor.getLongOrZero(0),
                    cursor.getStringOrEmpty(1),
                    cursor.getLongOrZero(2),
                    currentCatalogId))
          }
        }
    // The set drops duplicate ids and gives quick lookups for the second dressing pass.
    val categoriesIds: MutableSet<Long> = LinkedHashSet()
    repository.entity.provider.getSqlRegistry()
        .furnitures()
        .queryForDressing(true)
        .use { cursor ->
          while (cursor.moveToNext()) {
            categoriesIds.add(cursor.getLongOrZero(0))
          }
        }
    repository.entity.provider.getSqlRegistry()
        .furnitures()
        .queryForDressing(false)
        .use { cursor ->
          while (cursor.moveToNext()) {
            // This check needs the loop above to have run first. For example, if the first query
            // yields ids 4 and 9 and this one yields 4 and 5, only the row with id 4 is kept. An
            // empty set leaves standNodes empty.
            if (categoriesIds.contains(cursor.getLongOrZero(0))) {
              buckets.standNodes.add(
                  FurnitureLoader.ItemRow(
                      cursor.getLongOrZero(0),
                      cursor.getStringOrEmpty(1),
                      cursor.getStringOrEmpty(2),
                      cursor.getLongOrDefault(3, currentCatalogId)))
            }
          }
        }
    return buckets
  }
}
