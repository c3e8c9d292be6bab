/*
 * Caches accessory location overrides from an API stream into the accessory_location table, one
 * row per incoming record. fetchRows turns each record into a single-row TableBatch: the ids and
 * override type come from the raw record, and name, guidance and config target come from the
 * translations that CacheLoader.create builds from that record. create runs the schema statements,
 * load either drops the table or empties it, and findByNameAndIds hands the store, table name,
 * name and ids to zzds.t0.
 */
package app.cache.accessory2

import app.cache.StringTrimmer
import app.cache.manager.CacheManager
import app.data.db.DataLayer
import app.data.db.DbCursor
import app.database.tables.CacheLoader
import app.database.query.ContentValueMaps
import app.database.query.TableBatch
import app.database.query.TypedValues
import app.database.schema.accessory.AccessoryLocationTables
import app.storage.query.IdSetQuery
import app.text.util.Pair2
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.core.model.enums.TargetOverrideType
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable

class AccessoryLocationTable(cacheManager: CacheManager, dataType: DataLayer.DataType) :
        CacheLoader(cacheManager, dataType), IdSetQuery {

    override fun create() {
        contentStore.execSQL(AccessoryLocationTables.accessoryLocationCreate)
        contentStore.execSQL(AccessoryLocationTables.accessoryLocationQuery)
    }

    override fun fetchRows(
        call: ApiCall,
        content: Flowable<TypedValues>
    ): Flowable<TableBatch> = content.map { locationOverride ->
        val contentValues = ContentValueMaps()
        val translations = CacheLoader.create(locationOverride)

        // An IllegalArgumentException from safeFromValue skips only this record: return@map emits
        // an empty batch for this element, so the stream goes on and no column is written.
        val values: List<ContentValueMaps> = try {
            TargetOverrideType.safeFromValue(
                locationOverride.getStringOrNull("modelable_type")
            )
        } catch (ignored: IllegalArgumentException) {
            return@map TableBatch(tableName, emptyList())
        }.let {
            contentValues.putLong("_id", locationOverride.getLong("id"))
            contentValues.putLong("object_id", locationOverride.getLong("modelable_id"))
            contentValues.putString("object_type", it)
            // The target is the location, read from accessorization_location_id, where the zone
            // table reads zone_id.
            contentValues.putLong("target_id", locationOverride.getLong("accessorization_location_id"))

            contentValues.putString("name", translations.getStringOrNull("name"))
            // The name and guidance come from translations, not the raw record. The config_target
            // below is split on '|', each piece goes through StringTrimmer and the pieces are
            // rejoined with '|', so "a|b" yields two pieces joined back. A null value stays null.
            contentValues.putString("guidance", translations.getStringOrNull("guidance"))
            // Config targets are stored joined with '|'
            contentValues.putString(
                "config_target",
                translations.getStringOrNull("config_target")
                    ?.split('|')
                    ?.joinToString("|", transform = StringTrimmer)
            )
            // This table never reads a rotation step, so the column is always null here; the zone
            // table fills it from its record.
            contentValues.putInteger("rotation_increment", null)
            arrayListOf(contentValues)
        }
        TableBatch(tableName, values)
    }

    override fun load(drop: Boolean) {
        val writer = contentStore
        // Passing true removes the whole table, so create must run again before rows are inserted.
        // Passing false keeps the schema and calls deleteRows with no filter.
        if (drop) {
            writer.execSQL("DROP TABLE IF EXISTS $tableName")
        } else {
            writer.deleteRows(tableName, null)
        }
    }

    override val tableName: String
        get() = "accessory_location"

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()

    override fun findByNameAndIds(name: String, targetIds: Set<Long>): DbCursor {
        return zzds.t0(contentStore, tableName, name, targetIds)
    }

}
