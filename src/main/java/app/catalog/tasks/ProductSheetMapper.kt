/*
 * Reads product sheet field rows for a set of ids, optionally within one catalog, and builds a
 * ProductSheetField from each row. Every field read goes both into the caller's map and into the
 * shared Fields cache. Only this module writes that cache, and reset empties it.
 */
package app.catalog.tasks

import app.cache.LruCache
import app.data.db.DataLayer
import app.data.db.EntityTask
import com.talrerel.quadenix.core.model.enums.fields.FieldSearchType
import com.talrerel.quadenix.core.model.enums.fields.FieldType
import com.talrerel.quadenix.core.model.objects.server.ProductSheetField

/**
 * Reads the product sheet fields (the definitions behind furniture dynamic fields) and keeps the
 * ones read in [fields].
 */
class ProductSheetMapper(entity: DataLayer) : EntityTask(entity) {

    val fields = Fields()

    override fun reset() {
        fields.clear()
    }

    /**
     * Reads the fields [ids] (of [catalogId] when given) into [found] and into [fields].
     */
    fun load(found: MutableMap<Long, ProductSheetField>, catalogId: Long?, ids: Collection<Long>) {
        // After the id, the arguments are name (3), position (4), type (2), search type (7), icon
        // (5), units (6) and search name (8); catalog_id is not read.
        entity.provider.getSqlRegistry().productSheetFields().selectProductSheetFields(catalogId, ids).use { cursor ->
            while (cursor.moveToNext()) {
                // Columns follow the product_sheet_field table: _id, catalog_id, type, name,
                // position, icon, units, search_type, search_name.
                val field = ProductSheetField(
                    cursor.getLongOrZero(0),
                    cursor.getStringOrEmpty(3),
                    cursor.getLongOrZero(4),
                    FieldType.safeFromValue(cursor.getString(2)),
                    FieldSearchType.safeFromValue(cursor.getString(7)),
                    cursor.getString(5),
                    cursor.getString(6),
                    cursor.getString(8),
                )
                // The cache holds at most 200 fields and may drop older ones, but found gets every
                // row of this call.
                fields.put(field)
                // A repeated id overwrites its entry in found.
                found[field.id()] = field
            }
        }
    }

    /**
     * Product sheet fields already read, by id; holds up to 200.
     */
    class Fields {
        private val byId = LruCache<Long, ProductSheetField>(200)

        /**
         * Returns null for a field not read since the last reset, or no longer held.
         */
        fun find(id: Long): ProductSheetField? = byId[id]

        internal fun put(field: ProductSheetField) {
            byId.put(field.id(), field)
        }

        internal fun clear() {
            byId.clear()
        }
    }
}
