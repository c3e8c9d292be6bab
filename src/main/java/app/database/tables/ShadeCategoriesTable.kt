/*
 * Keeps the local shade_categories table and answers lookups on it and on shade_category_links;
 * each category may point to a parent through parent_id. Server records go through fetchRows,
 * where each record becomes a one-row TableBatch with a normalised photo_style.
 * selectShadeCategories filters the table by optional id, references and parent.
 * selectShadeCategoriesByShadeIds reads the link table to pair shades with their categories.
 */
package app.database.tables

import app.cache.manager.CacheManager
import app.data.db.DataLayer.DataType
import app.data.db.DbCursor
import app.client.shared.core.datalayer.providers.cache.ShadeCategorySource
import app.database.query.ContentValueMaps
import app.database.query.QueryBuilder
import app.database.query.TableBatch
import app.database.query.TypedCursor.ColumnType
import app.database.query.TypedValues
import app.database.schema.ShadeCategoryTables
import app.text.util.Pair2
import app.text.util.PhotoStyle
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

class ShadeCategoriesTable(
    cacheManager: CacheManager,
    dataType: DataType
) : CacheLoader(cacheManager, dataType), ShadeCategorySource {

    override val tableName: String get() {
        return "shade_categories"
    }

    override val linkedTables: List<Pair2<String, String>> get() {
        return listOf()
    }

    override fun create() {
        contentStore.execSQL("CREATE TABLE shade_categories (_id INTEGER PRIMARY KEY,catalog_id INTEGER NOT NULL,parent_id INTEGER,name TEXT,reference TEXT,position INTEGER,photo_style TEXT )")
        // After creating the table, runs the extra statement kept in
        // ShadeCategoryTables.shadeCategoriesQuery.
        contentStore.execSQL(ShadeCategoryTables.shadeCategoriesQuery)
    }

    override fun fetchRows(call: ApiCall, data: Flowable<TypedValues>): Flowable<TableBatch> {
        return data.map(ShadeCategoriesMapper)
    }

    override fun load(clean: Boolean) {
        val database = contentStore
        if (clean) {
            database.execSQL("DROP TABLE IF EXISTS shade_categories")
        } else {
            database.deleteRows("shade_categories", null)
        }
    }

    /**
     * Each non-null argument adds one condition and each null one adds none, so passing all nulls
     * returns the whole table. Rows are typed LONG, LONG, LONG, STRING, STRING, LONG, STRING,
     * following the column order of create.
     */
    override fun selectShadeCategories(id: Long?, references: List<String>?, parentId: Long?): DbCursor {
        // Prepare the query.
        val builder = QueryBuilder(100)
        builder.selectColumns("shade_categories", true)
        builder.fromTables("shade_categories")

        // Filter the query by id, by reference and by parent.
        if (id != null) {
            builder.whereEquals("shade_categories", "_id", id)
        }
        if (references != null) {
            builder.whereIn("shade_categories", "reference", references)
        }
        if (parentId != null) {
            builder.whereEquals("shade_categories", "parent_id", parentId)
        }

        return contentStore.queryRows(builder.toString()
            , ColumnType.LONG
            , ColumnType.LONG
            , ColumnType.LONG
            , ColumnType.STRING
            , ColumnType.STRING
            , ColumnType.LONG
            , ColumnType.STRING )
    }

    /**
     * Reads shade_category_links, not shade_categories, and returns (shade_id, shade_category_id)
     * pairs. A shade that belongs to several categories yields one pair per category.
     */
    override fun selectShadeCategoriesByShadeIds(shadeIds: Collection<Long>): DbCursor {
        val builder = QueryBuilder(100)
        val shadeCategoryLink = "shade_category_links"

        builder.selectColumns(shadeCategoryLink, true,
                "shade_id", "shade_category_id")
        builder.fromTables(shadeCategoryLink)
        builder.whereIn(shadeCategoryLink, "shade_id", shadeIds)

        return contentStore.queryRows(builder.toString(), ColumnType.LONG, ColumnType.LONG)
    }

    private object ShadeCategoriesMapper : Function<TypedValues, TableBatch> {
        override fun apply(shadeCategory: TypedValues): TableBatch {
            val detail = ContentValueMaps()
            // name and position are read through this object, made from the record; the rest comes
            // from the record itself.
            val translation = CacheLoader.create(shadeCategory)
            val tableHandles = ArrayList<ContentValueMaps>()

            detail.putLong("_id", shadeCategory.getLongOrZero("id"))
            detail.putLong("catalog_id", shadeCategory.getLongOrZero("catalog_id"))
            detail.putLong("parent_id", shadeCategory.getLong("parent_id"))
            detail.putString("name", translation.getStringOrNull("name"))
            detail.putString("reference", shadeCategory.getStringOrEmpty("reference"))
            // The server key is "photo_scale_policy". Its text defaults to PARENT_POLICY's server
            // value, is passed through PhotoStyle.safeFromValue, and is stored as that constant's
            // serverValue.
            detail.putString("photo_style",
                    PhotoStyle.safeFromValue(shadeCategory.getStringOrDefault("photo_scale_policy", PhotoStyle.PARENT_POLICY.serverValue())).serverValue())
            detail.putDouble("position", translation.getDouble("position"))
            tableHandles.add(detail)

            return TableBatch("shade_categories", tableHandles)
        }
    }

}
