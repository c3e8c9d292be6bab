/*
 * Manages the accessories cache table and its config_choice search table in the local content
 * store: creating, clearing, filling and querying them. Server records stream through fetchRows,
 * where AccessoryRowMapper turns each record into a one-row batch. Both queries call
 * addAccessoryJoins, which ties accessories to assembly_link and assembly_locations for a part
 * instance's target and container, and optionally to the search table. cleanUpOrphanLinks prunes
 * link, configuration and accessory rows whose counterpart in another table is missing.
 */
package app.cache.accessory

import app.cache.manager.CacheManager
import app.data.db.DataLayer
import app.data.db.DbCursor
import app.client.shared.core.datalayer.providers.cache.AccessorySource
import app.database.query.DatabaseCleaner
import app.database.query.QueryBuilder
import app.database.query.TableBatch
import app.database.query.TypedCursor.ColumnType
import app.database.query.TypedValues
import app.database.schema.AccessoryTables
import app.database.tables.CacheLoader
import app.text.util.Pair2
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable

class AccessoryTable @JvmOverloads constructor(
    manager: CacheManager,
    dataType: DataLayer.DataType,
) : CacheLoader(manager, dataType), AccessorySource {

    override val tableName: String
        get() = "accessories"

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()

    override fun createSearchTables() {
        zzds.o0(contentStore, "accessories", "accessories_cc_search", "config_choice")
    }

    override fun create() {
        contentStore.execSQL("CREATE TABLE accessories (_id INTEGER PRIMARY KEY,name VARCHAR,description VARCHAR,categories VARCHAR,price REAL,ecotax REAL,catalog_id INTEGER,reference VARCHAR,internal_reference VARCHAR,surface REAL,opacity_style VARCHAR,rotation_style VARCHAR,incremental_anchor_id VARCHAR,x REAL,y REAL,z REAL,volume_checker_x REAL,volume_checker_y REAL,volume_checker_z REAL,volume_checker_offset_x REAL,volume_checker_offset_y REAL,volume_checker_offset_z REAL,position INTEGER,is_ecolix_furniture BOOLEAN,family TEXT,classifier TEXT,is_modular BOOLEAN,config_choice TEXT,is_empty BOOLEAN )")
        contentStore.execSQL(AccessoryTables.accessoriesQuery)
        contentStore.execSQL("CREATE TABLE accessories_cc_search (_id INTEGER,config_choice TEXT);")
        contentStore.execSQL(AccessoryTables.accessoriesCcSearchQuery)
    }

    override fun queryAccessories(
        furnitureID: Long?,
        userReference: String?,
        configChoice: String?,
        target: Configuration,
        partLocation: PartInstance.PartLocation,
        partCompatibility: PartInstance.PartCompatibility,
        shouldPurgeOldLinks: Boolean,
        sorting: SortingOrder,
    ): DbCursor {
        val columns = 2000
        val queryBuilder = QueryBuilder(columns).apply {
            selectColumns("accessories", true)
            select(partLocation.parentId, false)
            selectColumns("assembly_locations", false, "_id", "internal_id")
            fromTables("accessories")
        }

        // PartInstance.from gets null as its first argument. Of the resulting instance,
        // addAccessoryJoins reads only the compatibility's targetId and containerId.
        val partInstance = PartInstance.from(null, partLocation, partCompatibility)
        addAccessoryJoins(queryBuilder, partInstance, configChoice)

        // Both filters are optional and combine. furnitureID is matched against accessories._id,
        // and userReference against internal_reference. When both are null, every joined accessory
        // is returned.
        furnitureID?.let { queryBuilder.whereEquals("accessories", "_id", it) }
        userReference?.let { queryBuilder.whereEqualsString("accessories", "internal_reference", it) }

        // Sorting is chosen by the ordinal of the requested order
        when (sorting.ordinal) {
            // Ordinal 1 sorts by position. Ordinals 4 and 5 sort by name, ascending and
            // descending. Ordinals 6 and 7 sort by price, ascending and descending. Any other
            // ordinal, such as 0, 2 or 3, falls back to name ascending.
            1 -> queryBuilder.orderBy("accessories", "position", QueryBuilder.SortOrder.ASC)
            4 -> queryBuilder.orderBy("accessories", "name", QueryBuilder.SortOrder.ASC)
            5 -> queryBuilder.orderBy("accessories", "name", QueryBuilder.SortOrder.DESC)
            6 -> queryBuilder.orderBy("accessories", "price", QueryBuilder.SortOrder.ASC)
            7 -> queryBuilder.orderBy("accessories", "price", QueryBuilder.SortOrder.DESC)
            else -> queryBuilder.orderBy("accessories", "name", QueryBuilder.SortOrder.ASC)
        }

        // The column types are positional. The first 29 line up with the accessories columns in
        // CREATE TABLE order. Then come a LONG for the parentId selection, and a LONG and a STRING
        // for assembly_locations _id and internal_id, 32 in all. A change to the schema or to the
        // select list must update this list too.
        return contentStore.queryRows(
            queryBuilder.toString(),
            ColumnType.LONG,
            ColumnType.STRING,
            ColumnType.STRING,
            ColumnType.STRING,
            ColumnType.BIG_DECIMAL,
            ColumnType.BIG_DECIMAL,
            ColumnType.LONG,
            ColumnType.STRING,
            ColumnType.STRING,
            ColumnType.BIG_DECIMAL,
            ColumnType.STRING,
            ColumnType.STRING,
            ColumnType.BOOLEAN,
            ColumnType.BIG_DECIMAL,
            ColumnType.BIG_DECIMAL,
            ColumnType.BIG_DECIMAL,
            ColumnType.BIG_DECIMAL,
            ColumnType.BIG_DECIMAL,
            ColumnType.BIG_DECIMAL,
            ColumnType.BIG_DECIMAL,
            ColumnType.BIG_DECIMAL,
            ColumnType.BIG_DECIMAL,
            ColumnType.LONG,
            ColumnType.BOOLEAN,
            ColumnType.STRING,
            ColumnType.STRING,
            ColumnType.BOOLEAN,
            ColumnType.STRING,
            ColumnType.BOOLEAN,
            ColumnType.LONG,
            ColumnType.LONG,
            ColumnType.STRING,
        )
    }

    override fun getAssemblyLinksOrSubAssemblyLinks(
        id: Long?,
        internalReference: String?,
        configChoice: String?,
        instance: PartInstance?,
    ): DbCursor {
        val subQueryBuilder = QueryBuilder(200).apply {
            selectColumns("assembly_link", true, "_id")
            fromTables("accessories")
        }
        // instance is required despite its nullable type: a null throws a NullPointerException
        // here.
        addAccessoryJoins(subQueryBuilder, instance!!, configChoice)
        // id filters on the link's accessory_id, not on the accessories table. Both filters are
        // optional.
        id?.let { subQueryBuilder.whereEquals("assembly_link", "accessory_id", id) }
        internalReference?.let {
            subQueryBuilder.whereEqualsString("accessories", "internal_reference", it)
        }

        // The CASE turns EXISTS into 1 or 0, and the outer SELECT casts it to INTEGER. The cursor
        // therefore holds one row with one column, read as BOOLEAN: true when at least one link
        // matches.
        val queryString = StringBuilder(300)
            .append(" CASE WHEN EXISTS (")
            .append(subQueryBuilder.toString())
            .append(") THEN ").append(1).append(" ELSE ").append(0).append(" END ")
            .toString()
        val extendedQuery = StringBuilder(300)
            .append(" SELECT ").append(" CAST((")
            .append(queryString)
            .append(") AS ")
            .append("INTEGER")
            .append(")")
            .toString()

        return contentStore.queryRows(
            extendedQuery,
            ColumnType.BOOLEAN,
        )
    }

    /**
     * Each incoming record becomes its own TableBatch. If the mapper throws, for example on a
     * record without an id, the Flowable ends with that error.
     */
    override fun fetchRows(call: ApiCall, content: Flowable<TypedValues>): Flowable<TableBatch> =
        content.map(AccessoryRowMapper)

    /**
     * When eraseData is set, both tables are dropped and stay gone until they are created again.
     * Otherwise deleteRows runs with a null filter and both tables keep their schema.
     */
    override fun load(eraseData: Boolean) {
        fun setTable() {
            if (eraseData) {
                contentStore.execSQL("DROP TABLE IF EXISTS accessories")
            } else {
                contentStore.deleteRows("accessories", null)
            }
        }

        fun setSearchTable() {
            if (eraseData) {
                contentStore.execSQL("DROP TABLE IF EXISTS accessories_cc_search")
            } else {
                contentStore.deleteRows("accessories_cc_search", null)
            }
        }

        setTable()
        setSearchTable()
    }

    /**
     * Order matters here. Links are first pruned against furnitures, so an accessory that loses
     * its last link there is removed by the third step in the same pass. The fourth step then
     * removes links whose accessory no longer exists.
     */
    override fun cleanUpOrphanLinks() {
        fun cleanUpFurniturelessActivatedLinks() {
            // Assembly links whose assembly belongs to no furniture are removed.
            val orphanAccessoriesQuery = QueryBuilder(200).apply {
                selectColumns("assembly_link", true, "_id")
                fromTables("assembly_link")
                leftOuterJoin(QueryBuilder.JoinCondition("furnitures", "assembly_id", "assembly_link", "assembly_id"))
                whereEquals("furnitures", "_id", null)
            }

            DatabaseCleaner.deleteItems(contentStore, "assembly_link", orphanAccessoriesQuery)
        }

        fun cleanUpSubAssemblyLinks() {
            val configurationOrphanQuery = QueryBuilder(200).apply {
                selectColumns("assembly_configuration", true, "_id")
                fromTables("assembly_configuration")
                leftOuterJoin(QueryBuilder.JoinCondition("furnitures", "assembly_id", "assembly_configuration", "assembly_id"))
                whereEquals("furnitures", "_id", null)
            }

            DatabaseCleaner.deleteItems(contentStore, "assembly_configuration", configurationOrphanQuery)
        }

        fun cleanAccessoriesWithoutAssemblyLink() {
            // An accessory counts as orphaned when the left join found no assembly_link row for
            // it.
            val orphanAccessoriesQuery = QueryBuilder(200).apply {
                selectColumns("accessories", true, "_id")
                fromTables("accessories")
                leftOuterJoin(QueryBuilder.JoinCondition("assembly_link", "accessory_id", "accessories", "_id"))
                whereEquals("assembly_link", "_id", null)
            }

            DatabaseCleaner.deleteItems(contentStore, "accessories", orphanAccessoriesQuery)
        }

        fun cleanLinksWithoutAccessory() {
            val orphanLinksQuery = QueryBuilder(200).apply {
                selectColumns("assembly_link", true, "_id")
                fromTables("assembly_link")
                leftOuterJoin(QueryBuilder.JoinCondition("accessories", "_id", "assembly_link", "accessory_id"))
                whereEquals("accessories", "_id", null)
            }

            DatabaseCleaner.deleteItems(contentStore, "assembly_link", orphanLinksQuery)
        }

        cleanUpFurniturelessActivatedLinks()
        cleanUpSubAssemblyLinks()
        cleanAccessoriesWithoutAssemblyLink()
        cleanLinksWithoutAccessory()
    }

    fun addAccessoryJoins(
        queryBuilder: QueryBuilder,
        instance: PartInstance,
        configChoice: String?,
    ) {
        // The target location and container conditions are attached to this join. Because it is an
        // inner join, only accessories linked at that location within that container remain. An
        // accessory with several matching links appears once per link.
        val containerJoins = QueryBuilder.JoinCondition("assembly_link", "accessory_id", "accessories", "_id")
        containerJoins.whereEquals("assembly_link", "location_id", instance.compatibility().targetId)
        containerJoins.whereEquals("assembly_link", "assembly_id", instance.compatibility().containerId)

        queryBuilder.innerJoin(containerJoins)
        // This is also an inner join, so a link whose location_id has no assembly_locations row
        // drops out of the result.
        queryBuilder.innerJoin(QueryBuilder.JoinCondition("assembly_locations", "_id", "assembly_link", "location_id"))

        // With a null configChoice, no search join is added and accessories are not filtered by
        // config choice. Otherwise, only accessories whose search row equals configChoice are
        // kept.
        configChoice?.let {
            val searchJoin = QueryBuilder.JoinCondition("accessories_cc_search", "_id", "accessories", "_id")
            searchJoin.whereEqualsString("accessories_cc_search", "config_choice", configChoice)
            queryBuilder.innerJoin(searchJoin)
        }
    }
}
