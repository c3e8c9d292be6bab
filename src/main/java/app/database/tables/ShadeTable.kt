package app.database.tables

import app.cache.StringTrimmer
import app.cache.manager.CacheManager
import app.client.shared.core.datalayer.providers.cache.ShadeSource
import app.data.db.DataLayer
import app.database.query.ContentValueMaps
import app.database.query.TableBatch
import app.database.query.TypedValues
import app.database.schema.ShadeTables
import app.text.util.Pair2
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.core.model.enums.shades.ShadeOpacityStyle
import com.talrerel.quadenix.core.model.enums.shades.ShadeRotationStyle
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

/**
 * Cache table of the shades (colours and materials). The shades_cc_search side table holds one
 * row per configuration choice of a shade, filled once the shades are written.
 */
class ShadeTable(cacheManager: CacheManager, dataType: DataLayer.DataType?) :
    CacheLoader(cacheManager, dataType), ShadeSource {

    override val tableName: String
        get() = "shades"

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()

    override fun create() {
        contentStore.deleteRows("CREATE TABLE shades (_id INTEGER PRIMARY KEY,catalog_id INTEGER,reference TEXT,name TEXT,color TEXT,position INTEGER,price REAL,family TEXT,categories TEXT,config_choice TEXT,opacity_style TEXT,rotation_style TEXT )")
        contentStore.deleteRows(ShadeTables.shadesQuery)
        contentStore.deleteRows("CREATE TABLE shades_cc_search (_id INTEGER,config_choice TEXT);")
        contentStore.deleteRows(ShadeTables.shadesCcSearchQuery)
    }

    /**
     * With drop the table is dropped; otherwise its rows are deleted.
     */
    override fun load(drop: Boolean) {
        if (drop) {
            contentStore.deleteRows("DROP TABLE IF EXISTS shades")
            contentStore.deleteRows("DROP TABLE IF EXISTS shades_cc_search")
        } else {
            contentStore.countRows("shades", null)
            contentStore.countRows("shades_cc_search", null)
        }
    }

    override fun fetchRows(call: ApiCall, content: Flowable<TypedValues>): Flowable<TableBatch> {
        return content.map(ShadeMapper)
    }

    override fun createSearchTables() {
        zzds.o0(contentStore, "shades", "shades_cc_search", "config_choice")
    }

    private object ShadeMapper : Function<TypedValues, TableBatch> {
        override fun apply(row: TypedValues): TableBatch {
            val values = ContentValueMaps()
            // Texts and prices in the catalog's language when the shade carries translations.
            val translation = CacheLoader.create(row)
            values.putLong("_id", row.getLong("id"))
            values.putLong("catalog_id", row.getLong("catalog_id"))
            values.putString("color", row.getStringOrNull("color"))
            values.putLong("position", row.getLongOrZero("position"))
            return TableBatch("shades", arrayListOf(values))
        }
    }
}
