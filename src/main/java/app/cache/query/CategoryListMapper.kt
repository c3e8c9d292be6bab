/*
 * Turns the staged rows of TempRawData into rows for the categories and documents tables, and
 * queues furniture search calls along the way. apply reads every TempRawData row through one
 * cursor. Each row yields a category row, plus a picto documents row when a picto id is present,
 * plus one POST search call per tag group when the row has furnitures. The queued calls go to the
 * data layer's API handler once the rows are read. The categories batch is then emitted, followed
 * by the documents batch.
 */
package app.cache.query

import app.core.DatabaseSession
import app.database.query.TypedCursor.ColumnType.BOOLEAN
import app.database.query.TypedCursor.ColumnType.LONG
import app.database.query.TypedCursor.ColumnType.STRING
import app.database.query.ContentValueMaps
import app.database.query.QueryBuilder
import app.database.query.TableBatch
import app.database.query.TypedValues
import app.documents.cache.DocumentCache
import app.data.db.DataLayer
import app.text.util.PhotoStyle
import app.text.util.TextSimilarity
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.enums.api.APIEndpoint
import com.talrerel.quadenix.core.model.enums.api.APIHeader
import com.talrerel.quadenix.core.model.enums.api.ApiCallMode
import com.talrerel.quadenix.core.model.enums.api.ApiType
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.enums.category.ParametricEntryPoint
import com.talrerel.quadenix.core.model.enums.documents.InternalType
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

/**
 * The category rows come from the TempRawData table through dataLayer, and only the name map comes
 * from upstream, so apply yields no category rows unless TempRawData already holds rows.
 */
class CategoryListMapper(
    private val dataLayer: DatabaseSession
) : Function<TypedValues, Flowable<TableBatch>> {

    override fun apply(upstream: TypedValues): Flowable<TableBatch> {
        val root = upstream
        // Name map taken from upstream's catalog.category entry; its keys are the name keys read
        // from raw_string_4.
        val names = TypedValues(TypedValues(root.getMap("catalog"), false).getMap("category"), false)
        val tableBatches = mutableListOf<TableBatch>()
        val categories = mutableListOf<ContentValueMaps>()
        val documentRows = mutableListOf<ContentValueMaps>()
        val queryBuilder = QueryBuilder(160)
        // This column order fixes the cursor indexes used below: 0 to 3 are raw_long_1 to 4 (id,
        // parent, catalog, position), 4 to 8 are raw_string_1 to 5 (keywords, tag groups,
        // reference, name key, picto id), and 9 and 10 are raw_boolean_1 and 2 (main category, has
        // furnitures); the type list given to queryRows must keep the same order.
        queryBuilder.selectColumns(
            tableName = "TempRawData",
            distinct = false,
            "raw_long_1",
            "raw_long_2",
            "raw_long_3",
            "raw_long_4",
            "raw_string_1",
            "raw_string_2",
            "raw_string_3",
            "raw_string_4",
            "raw_string_5",
            "raw_boolean_1",
            "raw_boolean_2",
        )
        queryBuilder.fromTables("TempRawData")
        val drainQuery = queryBuilder.toString()
        val drainCursor =
            dataLayer.queryRows(
                drainQuery,
                LONG,
                LONG,
                LONG,
                LONG,
                STRING,
                STRING,
                STRING,
                STRING,
                STRING,
                BOOLEAN,
                BOOLEAN,
            )
        // Calls are collected across all rows and sent only after the loop, so the position of the
        // last call is known.
        val requests = mutableListOf<ApiCall>()
        drainCursor.use {
            while (it.moveToNext()) {
                val values = ContentValueMaps()
                val nameKey = it.getStringOrEmpty(7)
                // A key with no entry in the map is used as the name itself.
                val name = names.getStringOrDefault(nameKey, nameKey)
                val keywords = it.getString(4)
                val tagGroups = it.getString(5)
                val hasFurnitures = it.getBoolean(10)
                val reference = it.getString(6)
                val categoryPictoId = it.getString(8)
                // A row with a null raw_long_1 throws here, ending apply before any batch is
                // emitted.
                val id = it.getLongOrNull(0)!!
                values.putLong("_id", id)
                values.putLong("parent_id", it.getLongOrNull(1))
                values.putString("name", name)
                values.putString("reference", reference)
                values.putBoolean("has_furnitures", hasFurnitures)
                values.putBoolean("has_captures", false)
                values.putBoolean("main_category", it.getBoolean(9))
                values.putLong("catalog_id", it.getLongOrNull(2))
                values.putLong("position", it.getLongOrNull(3))
                values.putString(
                    "short_name",
                    TextSimilarity.truncate(
                        name,
                        Model.instance().text(Strings.ELLIPSIZE_SYMBOL),
                        10,
                        false,
                    ).toString(),
                )
                values.putString("subtitle", null)
                values.putString("photo_style", PhotoStyle.FIT_CENTER.serverValue())
                values.putString("parametric_entry_point", ParametricEntryPoint.NONE.serverValue())
                values.putString("children_order", SortingOrder.DEFAULT.serverValue())
                categories.add(values)
                // Only rows with a picto id get a documents row, linked to the category both as
                // internal_id and fileable_id and marked as not downloaded.
                if (categoryPictoId != null) {
                    documentRows.add(
                        ContentValueMaps().let {
                            it.putLong("internal_id", id)
                            it.putString("internal_type", InternalType.HOME_BY_ME.value())
                            it.putString("url", "https://platform.by.me/assets/images/pictos/$categoryPictoId.svg")
                            it.putLong("size", 2000L)
                            it.putLong("position", null)
                            it.strings["file_type"] = "photo"
                            it.putLong("fileable_id", id)
                            it.strings["fileable_type"] = "category"
                            it.putString("directory", DocumentCache.fileSubdirectory("photo", "category", id))
                            it.putBoolean("downloaded", value = false)
                            it.putBoolean("ignored", value = false)
                            it.putLong("last_modification", System.currentTimeMillis())
                            it
                        },
                    )
                }
                // Needs both a true has_furnitures flag and a non-null tag group string; the
                // headers map is built once per row and shared by all of that row's calls.
                if (hasFurnitures && tagGroups != null) {
                    val headers = mutableMapOf<String, APIHeader>()
                    headers["Content-Type"] = APIHeader.APPLICATION_JSON
                    headers["timestamp"] = APIHeader.TIMESTAMP_UNIX_GMT
                    // Groups are split on ':' and tags on ';', with trailing empty pieces dropped:
                    // "a;b:c:" yields two calls, one with tags a and b and one with tag c, each
                    // joined with the row's keywords by CategoryRows.buildTagsQuery.
                    tagGroups.split(":".toRegex()).dropLastWhile { it.isEmpty() }.forEach { key ->
                        requests.add(
                            ApiCall(
                                ApiType.HBM_FURNITURES,
                                ApiCallMode.POST,
                                "https://platform.by.me/3/search?languageID=1",
                                null,
                                headers,
                                CategoryRows.buildTagsQuery(
                                    keywords,
                                    *key.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray(),
                                ),
                                null,
                            ).also {
                                it.payload["CATEGORY_KEY"] = id
                            },
                        )
                    }
                }
            }
            // The last argument is true only for the final call: with three calls it is false,
            // false, true, and with no calls nothing is sent.
            for (i in requests.indices) {
                DataLayer.instance!!.api.onApiResult(APIEndpoint.FURNITURES, requests[i], i == requests.size - 1)
            }
        }
        // Both batches are emitted even when empty, with categories before documents.
        tableBatches.add(TableBatch("categories", categories))
        tableBatches.add(TableBatch("documents", documentRows))
        return Flowable.fromIterable(tableBatches)
    }
}
