/*
 * Keeps a local SQL table of option rows. create builds the table and then runs an extra statement
 * from ArticleOptionTables. load either drops the table or empties it, and fetchRows turns each
 * incoming record into a one-row batch when its node_type is accepted. createRelations prunes rows
 * that have lost their links. Options are tied to furniture and themes only through
 * ecolix_configuration_matching, which both createRelations and queryOptionsFor join against.
 */
package app.database.tables

import app.data.db.DataLayer.DataType
import app.data.db.DbCursor
import app.client.shared.core.datalayer.providers.cache.EcolixOptionSource
import app.database.query.ContentValueMaps
import app.database.query.DatabaseCleaner
import app.database.query.QueryBuilder
import app.database.query.TableBatch
import app.database.query.TypedCursor
import app.database.query.TypedValues
import app.database.schema.ArticleOptionTables
import app.cache.manager.CacheManager
import app.text.util.Pair2
import app.util.ResourceHelper
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable

/** Mirror of synced "ecolix_option" table. */
class EcolixOptionTable(manager: CacheManager, type: DataType?) : CacheLoader(manager, type),
    EcolixOptionSource {

    override val tableName: String get() {
        return "ecolix_option"
    }

    override val linkedTables: List<Pair2<String, String>> get() {
        return emptyList()
    }

    // region Table manipulation

    override fun create() {
        val query = "CREATE TABLE ecolix_option (_id INTEGER PRIMARY KEY," +
                "name TEXT," +
                "full_name TEXT," +
                "description TEXT," +
                "catalog_id INTEGER," +
                "color_reference TEXT," +
                "current_article_id TEXT," +
                "current_id INTEGER," +
                "parent_id INTEGER," +
                "price REAL," +
                "promo_price REAL," +
                "ecopart_code TEXT," +
                "ecopart_rate_code TEXT," +
                "ecopart_amount REAL," +
                "node_type TEXT " +
                ")"
        // The CREATE TABLE statement goes through execSQL, so that call is used here to run
        // arbitrary SQL, not only deletes.
        contentStore.execSQL(query)
        // Runs after the table exists, since this second statement from ArticleOptionTables targets
        // ecolix_option.
        contentStore.execSQL(ArticleOptionTables.articleOptionQuery)
    }

    /**
     * Cleanup runs in two passes, and their order matters. Matchings whose furniture or theme row
     * is gone are deleted first, so options whose only matchings were just removed are caught by
     * the second pass.
     */
    override fun createRelations() {
        // efface les correspondances dont le meuble ou le thème n'existe plus
        val qb = QueryBuilder(200)
        qb.selectColumns("ecolix_configuration_matching", true, "_id")
        qb.fromTables("ecolix_configuration_matching")
        // The left outer join leaves the furnitures columns null when furniture_id has no row
        // there, so the null test on furnitures._id below selects exactly those orphaned
        // matchings.
        ResourceHelper.joinLeftOuter("furnitures", "_id", "ecolix_configuration_matching", "furniture_id", qb)
        qb.whereEquals("furnitures", "_id", null)
        val qb2 = QueryBuilder(200)
        qb2.selectColumns("ecolix_configuration_matching", true, "_id")
        qb2.fromTables("ecolix_configuration_matching")
        // The same pattern against themes selects matchings whose theme_id points to no theme.
        ResourceHelper.joinLeftOuter("themes", "_id", "ecolix_configuration_matching", "theme_id", qb2)
        qb2.whereEquals("themes", "_id", null)
        DatabaseCleaner.deleteItems(contentStore, "ecolix_configuration_matching", qb, qb2)
        // efface les options qui ne sont plus référencées par aucune correspondance
        val qb1 = QueryBuilder(200)
        qb1.selectColumns("ecolix_option", true, "_id")
        qb1.fromTables("ecolix_option")
        ResourceHelper.joinLeftOuter(
            "ecolix_configuration_matching", "ecolix_option_id",
            "ecolix_option", "_id", qb1
        )
        // This selects any option with no matching row at all, including one that never had any.
        qb1.whereEquals("ecolix_configuration_matching", "_id", null)
        DatabaseCleaner.deleteItems(contentStore, "ecolix_option", qb1)
    }

    override fun fetchRows(
        call: ApiCall,
        content: Flowable<TypedValues>
    ): Flowable<TableBatch> {
        return content.map { temporaryValues ->
            val nodeType = temporaryValues.getStringOrEmpty("node_type")
            // A record outside NODE_TYPES still yields a batch, but an empty one, so the output
            // keeps one batch per input record. For example, node_type "color" is stored while a
            // value such as "fabric" is dropped.
            if (!NODE_TYPES.contains(nodeType)) {
                return@map TableBatch("ecolix_option", emptyList())
            }
            val values = ContentValueMaps()
            val cacheValuesList: MutableList<ContentValueMaps> =
                ArrayList<ContentValueMaps>()
            // The server id becomes the local _id, which queryOptionsFor joins to
            // ecolix_configuration_matching.ecolix_option_id.
            values.putLong("_id", temporaryValues.getLong("id"))
            values.putLong("current_article_id", temporaryValues.getLong("current_article_id"))
            values.putDouble("price", temporaryValues.getDouble("price"))
            values.putDouble("ecopart_amount", temporaryValues.getDouble("ecopart_amount"))
            values.putString("node_type", nodeType)
            cacheValuesList.add(values)
            TableBatch("ecolix_option", cacheValuesList)
        }
    }

    override fun load(dropFirst: Boolean) {
        // With dropFirst the table itself is removed; otherwise only its rows are deleted and the
        // schema stays.
        if (dropFirst) {
            ResourceHelper.execSQL("DROP TABLE IF EXISTS ", "ecolix_option", contentStore)
        } else {
            contentStore.deleteRows("ecolix_option", null)
        }
    }

    // endregion
    // region DAO
    override fun queryOptionsFor(optionnableIds: Collection<Long>): DbCursor {
        val qb = QueryBuilder(200)
        qb.selectColumns("ecolix_configuration_matching", true, "furniture_id", "theme_id")
        qb.selectColumns(
            "ecolix_option", true, "current_article_id", "price",
            "ecopart_amount"
        )
        qb.fromTables("ecolix_option")
        val join = QueryBuilder.JoinCondition(
            "ecolix_configuration_matching", "ecolix_option_id", "ecolix_option", "_id"
        )
        // The furniture filter sits in the join condition, so with the inner join only options
        // matched to one of the given furniture ids come back.
        join.addIn("ecolix_configuration_matching", "furniture_id", optionnableIds)
        qb.innerJoin(join)
        // Column types follow the selection order: furniture_id and theme_id as LONG,
        // current_article_id as STRING, price and ecopart_amount as BIG_DECIMAL. Reordering either
        // list would misread the columns.
        return contentStore.queryRows(
            qb.toString(),
            TypedCursor.ColumnType.LONG,
            TypedCursor.ColumnType.LONG,
            TypedCursor.ColumnType.STRING,
            TypedCursor.ColumnType.BIG_DECIMAL,
            TypedCursor.ColumnType.BIG_DECIMAL
        )
    }

    // endregion
    companion object {

        @JvmField
        val NODE_TYPES: Set<String> = setOf(
            "category", "color",
            "element_finishing_touch", "leg_color", "structure_finishing_touch", "tray_color"
        )

    }
}
