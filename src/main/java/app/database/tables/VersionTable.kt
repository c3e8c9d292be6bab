/*
 * Holds one row of server settings, three url strings and nineteen flags, merged with the copy
 * that VersionCache already holds. fetchRows rejects records newer than the supported version and
 * builds the row with local helpers that reconcile server and cached values. It then either
 * updates the stored row directly or hands back a new row for insertion. schemaQuery reads the row
 * back with types in create's column order. A new setting therefore needs a column in create, a
 * put in fetchRows and a type in schemaQuery.
 */
package app.database.tables

import app.data.db.DataLayer
import app.data.db.DataLayer.DataType
import app.data.db.DbCursor
import app.catalog.tasks.VersionCache
import app.client.shared.core.datalayer.providers.cache.VersionSource
import app.database.query.ContentValueMaps
import app.database.query.QueryBuilder
import app.database.query.TableBatch
import app.database.query.TypedCursor.ColumnType.BOOLEAN
import app.database.query.TypedCursor.ColumnType.LONG
import app.database.query.TypedCursor.ColumnType.STRING
import app.database.query.TypedValues
import app.cache.manager.CacheManager
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.exceptions.BadVersionException
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import com.talrerel.quadenix.core.model.objects.server.Version
import io.reactivex.rxjava3.core.Flowable

class VersionTable(manager: CacheManager, dataType: DataType) :
    CacheLoader(manager, dataType), VersionSource {
    override val tableName: String = "version"
    override val linkedTables: List<Pair2<String, String>> = emptyList()
    /**
     * The column types must follow the table's column order: one LONG id, three STRING urls, then
     * nineteen BOOLEAN flags, twenty-three in all.
     */
    override val schemaQuery: DbCursor get() = contentStore.queryRows(
        QueryBuilder(capacity = 30)
            .selectColumns(tableName, false)
            .fromTables(tableName)
            .toString(),
        LONG, STRING, STRING, STRING,
        BOOLEAN, BOOLEAN, BOOLEAN, BOOLEAN, BOOLEAN, BOOLEAN,
        BOOLEAN, BOOLEAN, BOOLEAN, BOOLEAN, BOOLEAN, BOOLEAN,
        BOOLEAN, BOOLEAN, BOOLEAN, BOOLEAN, BOOLEAN, BOOLEAN,
        BOOLEAN
    )

    override fun create() {
        // execSQL is used here to run raw SQL, so it also carries the CREATE statement.
        contentStore.execSQL(
            "CREATE TABLE version (_id INTEGER PRIMARY KEY,displayed_marker_url VARCHAR,marker_url VARCHAR,video_url VARCHAR,display_advanced_settings BOOLEAN,display_cart BOOLEAN,display_main_categories BOOLEAN,display_poic BOOLEAN,display_poii BOOLEAN,display_primary_button BOOLEAN,display_projects BOOLEAN,display_secondary_button BOOLEAN,display_web_link_in_3d BOOLEAN,display_wip BOOLEAN,enable_ar_on_room BOOLEAN,enable_default_shade_category BOOLEAN,enable_i3db_version BOOLEAN,enable_interactive_menu BOOLEAN,enable_multimeuble BOOLEAN,enable_multimeuble_without_room BOOLEAN,enable_poi_hiding BOOLEAN,enable_pro_app BOOLEAN,enable_user_captures BOOLEAN )"
        )
    }

    override fun fetchRows(
        call: ApiCall, content: Flowable<TypedValues>,
    ): Flowable<TableBatch> = content.map { typedValues ->

        val version = typedValues.getLong("version")!!
        // A record without version fails at the non-null assertion. A version of 7 or more throws
        // with the localized BAD_VERSION text, while 6 or less goes on.
        if (version > CURRENT_VERSION) throw BadVersionException(Model.instance().text(Strings.BAD_VERSION))

        ContentValueMaps().run {
            // fetchRows always writes this single row under _id 1, and the update further down
            // targets that same id.
            val id = 1L
            longs.put("_id", id)

            // This Version shadows the numeric version above. It is the cached copy, and whether
            // it is null decides between update and insert at the end. DataLayer.instance must be
            // set, and its VERSION entry must be a VersionCache, or this line throws.
            val version: Version? = (DataLayer.instance!!.get(DataType.VERSION) as VersionCache).loadVersion()

            // Gives null when the cached version holds another value than the server
            fun resolveString(key: String, selector: (Version) -> String?): String? {

                val local: String? = version?.let(selector)
                val remote: String? = typedValues.getStringOrNull(key)
                // With cached null and server "a" the result is "a". With cached "a" and server
                // "a" it is "a". With cached "a" and server "b" it is null, as it also is when the
                // server key is missing.
                return if (local == null || (local == remote)) remote else null
            }

            // A flag set in the cached version stays set
            fun resolveBoolean(key: String, default: Boolean, selector: (Version) -> Boolean?): Boolean {

                val local: Boolean? = version?.let(selector)
                val remote: Boolean = typedValues.getBooleanOrDefault(key, default)
                // With no cached copy, the server value or the default is used. Otherwise the
                // result is the OR of both. For example, cached true with server false gives true,
                // and cached false with display_cart missing gives its default, true.
                return if (local != null) (remote || local) else remote
            }

            putString(
                "displayed_marker_url",
                resolveString("displayed_marker_url") { it.displayedMarkerUrl }
            )
            putString(
                "marker_url",
                resolveString("marker_url") { it.markerUrl }
            )
            putString(
                "video_url",
                resolveString("video_url") { it.videoUrl }
            )

            // The flags are put in the same order as create's columns and schemaQuery's BOOLEAN
            // types.
            booleans.put(
                "display_advanced_settings",
                resolveBoolean("display_advanced_settings", false) { it.displayAdvancedSettings }
            )
            booleans.put(
                "display_cart",
                resolveBoolean("display_cart", true) { it.displayCart }
            )
            booleans.put(
                "display_main_categories",
                resolveBoolean("display_main_categories", false) { it.displayMainCategories }
            )
            booleans.put(
                "display_poic",
                resolveBoolean("display_poic", true) { it.displayPoic }
            )
            booleans.put(
                "display_poii",
                resolveBoolean("display_poii", true) { it.displayPoii }
            )
            booleans.put(
                "display_primary_button",
                resolveBoolean("display_primary_button", true) { it.displayPrimaryButton }
            )
            // Several server keys differ from the column they fill: projects here, and below
            // ar_on_room, display_shade_product_range, interactive_menu, multimeuble,
            // multimeuble_without_room, pro_app and allow_user_captures.
            booleans.put(
                "display_projects",
                resolveBoolean("projects", false) { it.displayProjects }
            )
            booleans.put(
                "display_secondary_button",
                resolveBoolean("display_secondary_button", true) { it.displaySecondaryButton }
            )
            booleans.put(
                "display_web_link_in_3d",
                resolveBoolean("display_web_link_in_3d", false) { it.displayWebLinkIn3d }
            )
            booleans.put(
                "display_wip",
                resolveBoolean("display_wip", false) { it.displayWip }
            )
            booleans.put(
                "enable_ar_on_room",
                resolveBoolean("ar_on_room", true) { it.enableArOnRooms }
            )
            booleans.put(
                "enable_default_shade_category",
                resolveBoolean("display_shade_product_range", false) { it.enableDefaultShadeCategory }
            )
            booleans.put(
                "enable_i3db_version",
                resolveBoolean("enable_i3db_version", false) { it.enableI3dbVersion }
            )
            booleans.put(
                "enable_interactive_menu",
                resolveBoolean("interactive_menu", true) { it.enableInteractiveMenu }
            )
            booleans.put(
                "enable_multimeuble",
                resolveBoolean("multimeuble", false) { it.enableMultimeuble }
            )
            booleans.put(
                "enable_multimeuble_without_room",
                resolveBoolean("multimeuble_without_room", true) { it.enableMultimeubleWithoutRoom }
            )
            booleans.put(
                "enable_poi_hiding",
                resolveBoolean("enable_poi_hiding", false) { it.enablePoiHiding }
            )
            booleans.put(
                "enable_pro_app",
                resolveBoolean("pro_app", false) { it.enableProApp }
            )
            booleans.put(
                "enable_user_captures",
                resolveBoolean("allow_user_captures", false) { it.enableUserCaptures }
            )
            val result = TableBatch(tableName, arrayListOf(this))
            // An existing row is updated in place, so nothing is left to insert
            if (version != null) {
                // The update runs inside map, so it is done for each record before the empty batch
                // is emitted.
                contentStore.updateRows(
                    listOf(result),
                    QueryBuilder.equalsLong(tableName, "_id", id)
                )
                TableBatch(tableName, emptyList())
            } else {
                result
            }
        }
    }

    override fun load(dropFirst: Boolean) {
        val contentManager = contentStore
        if (dropFirst) {
            contentManager.execSQL("DROP TABLE IF EXISTS $tableName")
        } else {
            contentManager.deleteRows(tableName, null)
        }
    }

    companion object {
        /**
         * The highest server version that fetchRows accepts.
         */
        private const val CURRENT_VERSION = 6L
    }
}
