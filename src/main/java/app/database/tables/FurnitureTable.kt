/*
 * Keeps the local furnitures table, its FTS4 search table furnitures_search and the category_links
 * rows in step with furniture records from the API, and runs the read queries built on them. Sync
 * data enters through fetchRows, where FurnitureRowMapper turns each API record into one
 * furnitures row plus its category links. rebuildSearchIndex then copies normalised names,
 * references, provider names and collection names into furnitures_search, using the furniture _id
 * as rowid. queryFurnitures joins that table back on rowid and normalises the typed search text
 * with the same steps, so both sides must change together. load and deleteUnused clear or prune
 * rows, and each read query is built with QueryBuilder and read through contentStore with a
 * ColumnType list that follows the selected columns.
 */
package app.database.tables

import app.cache.manager.CacheManager
import app.cache.query.FurnitureEmitter
import app.cache.query.ResultsMapper
import app.catalog.tasks.FurnitureLoader
import app.util.ResourceHelper
import app.data.db.DataLayer
import app.data.db.DbCursor
import app.client.shared.core.datalayer.providers.cache.FurnitureRepository
import app.database.query.DatabaseCleaner
import app.database.query.QueryBuilder
import app.database.query.TableBatch
import app.database.query.TypedCursor
import app.database.query.TypedCursor.ColumnType
import app.database.query.TypedValues
import app.database.query.ContentValueMaps
import app.text.util.CommonUtils
import app.text.util.Pair2
import app.text.util.TextSimilarity
import app.text.util.callback.ProjectCallback
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.enums.api.ApiMode
import com.talrerel.quadenix.core.model.enums.fields.FieldSearchType
import com.talrerel.quadenix.core.model.enums.fields.FieldType
import com.talrerel.quadenix.core.model.enums.fields.FieldableType
import com.talrerel.quadenix.core.model.enums.furniture.CollisionStatus
import com.talrerel.quadenix.core.model.enums.furniture.SearchField
import com.talrerel.quadenix.core.model.enums.typing.FurnitureClassifier
import com.talrerel.quadenix.core.model.objects.runtime.ParametricInformation
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.furnitures.FurnitureField
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import render.pbr.shaders.CursorUtils
import java.util.Locale

/**
 * Furniture database loader.
 */
class FurnitureTable(cacheManager: CacheManager, dataType: DataLayer.DataType) :
    CacheLoader(cacheManager, dataType), FurnitureRepository {

    /**
     * Name of the main table. The SQL strings in this class write the name out directly and do not
     * read this property, so renaming the table means editing those strings as well.
     */
    override val tableName: String
        get() = "furnitures"

    /**
     * The statements go through execSQL. The column order of this CREATE TABLE is the order the
     * type list in queryFurnitures must follow.
     */
    public override fun create() {
        // Builds one CREATE TABLE statement by concatenation. collision_status is the only NOT
        // NULL column, which is why FurnitureRowMapper always writes it and falls back to BOX. The
        // column override_accessories_zone__renaming is spelled with two underscores, and
        // FurnitureRowMapper writes to exactly that name.
        contentStore.execSQL(
            (
                    "CREATE TABLE furnitures (" + "_id INTEGER PRIMARY KEY,"
                            + "reference TEXT," + "internal_reference TEXT," + "name TEXT,"
                            + "short_description TEXT," + "description TEXT," + "url TEXT," + "comment_number INTEGER," + "popularity REAL," + "structure_id INTEGER,"
                            + "dressing_id INTEGER," + "theme_id INTEGER,"
                            + "assembly_id INTEGER," + "collection_id INTEGER,"
                            + "price REAL," + "eco_tax REAL," + "symbols TEXT,"
                            + "x REAL," + "y REAL," + "z REAL," + "x_overall REAL," + "y_overall REAL," + "z_overall REAL,"
                            + "left_excess REAL," + "front_excess REAL," + "up_excess REAL," + "diameter INTEGER,"
                            + "volume REAL," + "weight REAL," + "max_load REAL,"
                            + "size TEXT," + "materials TEXT," + "colors TEXT," + "provider_name TEXT,"
                            + "family TEXT," + "subfamily TEXT,"
                            + "parcel_count INTEGER,"
                            + "parametric_depth_default REAL," + "parametric_depth_max REAL," + "parametric_depth_min REAL,"
                            + "parametric_height_default REAL," + "parametric_height_max REAL," + "parametric_height_min REAL,"
                            + "parametric_width_default REAL," + "parametric_width_max REAL," + "parametric_width_min REAL,"
                            + "parametric_door_max_width REAL," + "parametric_door_min_width REAL,"
                            + "workspace_x REAL," + "workspace_y REAL," + "workspace_z REAL,"
                            + "workspace_offset_x REAL," + "workspace_offset_y REAL," + "workspace_offset_z REAL,"
                            + "position REAL,"
                            + "collision_status TEXT NOT NULL,"
                            + "default_product_range INTEGER,"
                            + "catalog_id INTEGER,"
                            + "override_accessories_location_renaming BOOLEAN,"
                            + "override_accessories_zone__renaming BOOLEAN,"
                            + "predefined_project_id INTEGER,"
                            + "classifier TEXT,"
                            + "display_themes INTEGER,"
                            + "is_modular BOOLEAN,"
                            + "default_config_id TEXT,"
                            + "tct TEXT,"
                            + "buy BOOLEAN" + " )"
                    )
        )
        // Index on structure_id. queryForDressing, queryWithThemes and queryFurnitures join
        // structures through this column, and queryByCatalog filters on it.
        contentStore.execSQL("CREATE INDEX furnitures_structure_id_idx ON furnitures(structure_id ASC)")
        // FTS4 table with four text columns and the implicit rowid. rebuildSearchIndex stores the
        // furniture _id as rowid. queryFurnitures builds prefix terms such as name:oak* against
        // these column names, so renaming a column here means renaming the matching Pair2 column
        // in queryFurnitures.
        contentStore.execSQL(
                ("CREATE VIRTUAL TABLE furnitures_search USING " + "fts4(" + "name," + "reference," + "collection_search_name," + "provider_name" + ");")
        )
    }

    /**
     * Rebuild the furniture Full-Text-Search index.
     */
    public override fun rebuildSearchIndex() {
        // The search table is emptied first, with a null selection, so that the refill below does
        // not add to rows left by an earlier build.
        contentStore.deleteRows("furnitures_search", null)
        // Selects furnitures._id, name, reference and provider_name, then collections.name as the
        // fifth column. The cursor indices 0 to 4 read below, and the LONG plus four STRING types,
        // follow this order.
        val allFurnitures = QueryBuilder(200)
        allFurnitures.selectColumns("furnitures", true, "_id", "name", "reference", "provider_name")
        allFurnitures.selectColumns("collections", false, "name")
        allFurnitures.fromTables("furnitures")

        // A left outer join keeps furnitures without a collection. Their collection name comes
        // back null, and a null collection_search_name is stored for them.
        ResourceHelper.joinLeftOuter("collections", "_id", "furnitures", "collection_id", allFurnitures)

        contentStore
            .queryRows(
                allFurnitures.toString(),
                *arrayOf<TypedCursor.ColumnType>(
                    TypedCursor.ColumnType.LONG,
                    TypedCursor.ColumnType.STRING,
                    TypedCursor.ColumnType.STRING,
                    TypedCursor.ColumnType.STRING,
                    TypedCursor.ColumnType.STRING
                )
            )
            .use { fromDatabase ->
                val toCommit = ArrayList<ContentValueMaps>()
                // One ContentValueMaps is built per furniture row. All rows are collected in
                // memory before any of them is handed to a writer.
                while (fromDatabase.moveToNext()) {
                    val furnitureDataSet = ContentValueMaps()
                    // rowid is set to the furniture _id so that queryFurnitures can join
                    // furnitures_search.rowid to furnitures._id. A null id is read as 0.
                    furnitureDataSet.putLong("rowid", fromDatabase.getLongOrZero(0))
                    // Each text is lowercased with Locale.ENGLISH and then passed through
                    // stripAccents. A null value stays null through ?.let. The fixed locale makes
                    // lowercasing independent of the device language, for example the Turkish
                    // dotted and dotless I. queryFurnitures applies the same two steps to the
                    // typed search text.
                    furnitureDataSet.putString(
                        "name",
                        fromDatabase.getString(1)?.let { TextSimilarity.stripAccents(it.lowercase(Locale.ENGLISH)) }
                    )
                    furnitureDataSet.putString(
                        "reference",
                        fromDatabase.getString(2)?.let { TextSimilarity.stripAccents(it.lowercase(Locale.ENGLISH)) }
                    )
                    furnitureDataSet.putString(
                        "provider_name",
                        fromDatabase.getString(3)?.let { TextSimilarity.stripAccents(it.lowercase(Locale.ENGLISH)) }
                    )
                    furnitureDataSet.putString(
                        "collection_search_name",
                        fromDatabase.getString(4)?.let { TextSimilarity.stripAccents(it.lowercase(Locale.ENGLISH)) }
                    )
                    toCommit.add(furnitureDataSet)
                }
                // The collected rows go to CommonUtils.partition with a size of 100. For each list
                // it calls back with, one FurnitureSearchWriter is posted with this table as its
                // owner.
                CommonUtils.partition(
                    toCommit,
                    100,
                    object : ProjectCallback<List<ContentValueMaps>> {
                        // Each chunk reaches the database only through post, so the rows are
                        // written by FurnitureSearchWriter and not by this loop.
                        public override fun call(o: List<ContentValueMaps>) {
                            post(FurnitureSearchWriter(this@FurnitureTable, o as List<ContentValueMaps>))
                        }
                    }
                )

                // End by optimizing the Full Text Search
                contentStore
                    .execSQL("INSERT INTO furnitures_search(furnitures_search) VALUES('optimize');")
            }
    }

    /** The search index is rebuilt once the sync has written the furnitures. */
    override fun createSearchTables() = rebuildSearchIndex()

    /**
     * Queries all items optimized for dressing
     *
     * @param currentTheme Whether the ecolix matching is checked against the default theme of the dressing
     * rather than the furniture's own theme.
     */
    public override fun queryForDressing(currentTheme: Boolean): DbCursor {
        // The result columns are furnitures._id, name, internal_reference and catalogs._id, read
        // as LONG, STRING, STRING and LONG.
        val query = QueryBuilder(200)
        query.selectColumns("furnitures", true, "_id", "name", "internal_reference")
        query.selectColumns("catalogs", true, "_id")

        query.fromTables("furnitures")
        // category_links, categories and catalogs are left outer joined, so a furniture without a
        // category still appears, with a null catalog id. A furniture linked to several categories
        // appears once per link.
        query.leftOuterJoin(
                QueryBuilder.JoinCondition("category_links", "furniture_id", "furnitures", "_id")
        )
        query.leftOuterJoin(
                QueryBuilder.JoinCondition("categories", "_id", "category_links", "category_id")
        )
        query.leftOuterJoin(
                QueryBuilder.JoinCondition("catalogs", "_id", "categories", "catalog_id")
        )
        // The is_room test is placed on the inner join itself. Only furnitures whose structure
        // exists and is not a room are kept, and furnitures with no structure_id drop out.
        val structuresJoin =
            QueryBuilder.JoinCondition("structures", "_id", "furnitures", "structure_id")
        structuresJoin.whereBoolean("structures", "is_room", false)
        query.innerJoin(structuresJoin)

        // Make sure furniture does not have an ecolix matching
        if (currentTheme) {
            // The inner join picks the default theme of the furniture's dressing. In this branch,
            // a furniture whose dressing has no default theme is dropped. A dressing with several
            // default themes produces one row per default theme.
            val themesJoin = QueryBuilder.JoinCondition("themes", "dressing_id", "furnitures", "dressing_id")
            themesJoin.whereBoolean("themes", "is_default", true)
            query.innerJoin(themesJoin)

            // Correlated subquery. Any ecolix_configuration_matching row that names this furniture
            // and the default theme joined above excludes the furniture through NOT EXISTS.
            val matchingsSubQuery = QueryBuilder(200)
            matchingsSubQuery.selectColumns("ecolix_configuration_matching", true, "_id")
            matchingsSubQuery.fromTables("ecolix_configuration_matching")
            matchingsSubQuery.whereEqualsColumn(
                    "ecolix_configuration_matching",
                    "furniture_id",
                    "furnitures",
                    "_id"
            )
            matchingsSubQuery.whereEqualsColumn(
                    "ecolix_configuration_matching",
                    "theme_id",
                    "themes",
                    "_id"
            )
            query.whereNotExists(matchingsSubQuery)
        } else {
            // The same subquery, correlated this time to the furniture's own theme_id. Example: a
            // furniture with theme_id 7 is excluded as soon as one matching row has its _id as
            // furniture_id and 7 as theme_id.
            val matchingsSubQuery = QueryBuilder(200)
            matchingsSubQuery.selectColumns("ecolix_configuration_matching", true, "_id")
            matchingsSubQuery.fromTables("ecolix_configuration_matching")
            matchingsSubQuery.whereEqualsColumn(
                    "ecolix_configuration_matching",
                    "furniture_id",
                    "furnitures",
                    "_id"
            )
            matchingsSubQuery.whereEqualsColumn(
                    "ecolix_configuration_matching",
                    "theme_id",
                    "furnitures",
                    "theme_id"
            )
            query.whereNotExists(matchingsSubQuery)
        }
        // The column types follow the four selected columns, in order.
        return contentStore.queryRows(
                query.toString(),
                *arrayOf<TypedCursor.ColumnType>(
                    TypedCursor.ColumnType.LONG,
                    TypedCursor.ColumnType.STRING,
                    TypedCursor.ColumnType.STRING,
                    TypedCursor.ColumnType.LONG
                )
        )
    }

    /**
     * Queries all avzailable furnitures
     *
     * @param ids           Ids to query.
     * @param querySearch   Adds a WHERE condition to match those furnitures.
     * @param categoryIds   Optional category to query.
     * @param collectionId  Optional collection to restrict the furnitures to.
     * @param information   Adds a WHERE condition to match the following parametric information.
     * @param includeRooms  Whether to include the rooms in the results.
     * @param furnitureRefs References of furnitures to select explicitly.
     */
    public override fun queryFurnitures(
        ids: List<Long>?,
        furnitureRefs: List<String>?,
        categoryIds: Iterable<Long>?,
        collectionId: Long?,
        querySearch: FurnitureSearch?,
        information: ParametricInformation?,
        includeRooms: FurnitureLoader.RoomRule,
        sorting: SortingOrder
    ): DbCursor {
        // Selects every furnitures column first. Then come structures._id, structures.is_room,
        // predefined_projects._id, companies.display_price and a category column. The last five
        // ColumnTypes in the queryRows call (LONG, BOOLEAN, LONG, BOOLEAN, LONG) line up with
        // these five.
        val query = QueryBuilder(2000)
        query.selectColumns("furnitures", true)
        query.selectColumns("structures", false, "_id", "is_room")
        query.selectColumns("predefined_projects", false, "_id")
        query.selectColumns("companies", false, "display_price")
        if (categoryIds != null) {
            query.selectColumns("category_links", false, "category_id")
        } else {
            // Without a category filter, a constant -1 takes the place of the category column. The
            // cursor therefore has the same column count with or without the filter, and readers
            // can rely on fixed indices.
            query.select(-1, false)
        }

        query.fromTables("furnitures")
        // These left outer joins keep a furniture that has no structure or no predefined project,
        // with nulls in those columns. The EXCLUDE_ROOMS group below relies on that null
        // structures._id.
        query.leftOuterJoin(
                QueryBuilder.JoinCondition("structures", "_id", "furnitures", "structure_id")
        )
        query.leftOuterJoin(
                QueryBuilder.JoinCondition(
                        "predefined_projects",
                        "_id",
                        "furnitures",
                        "predefined_project_id"
                )
        )
        // These inner joins list a furniture only if its catalog_id names an existing catalog and
        // that catalog's company_id names an existing company. FurnitureRowMapper stores a missing
        // catalog_id as 0.
        query.innerJoin(QueryBuilder.JoinCondition("catalogs", "_id", "furnitures", "catalog_id"))
        query.innerJoin(QueryBuilder.JoinCondition("companies", "_id", "catalogs", "company_id"))
        // The category_links join is inner and is added only when a category filter is given.
        // Together with the whereIn on category_id, a furniture linked to two of the requested
        // categories yields two rows.
        if (categoryIds != null) {
            query.innerJoin(
                    QueryBuilder
                        .JoinCondition("category_links", "furniture_id", "furnitures", "_id")
            )
        }

        // Handle the filtering
        if (querySearch != null && querySearch.isActivated) {
            // 1st - Handle the subquerying of parsed generic fields
            val parsedGenericFields = querySearch.activatedGenericFields()
            // Generic fields are matched through dynamic_field_link rows, which hold a field id
            // and a numeric or text value for each furniture.
            if (!parsedGenericFields.isEmpty()) {
                // Collects one join for each field that produced at least one condition. The joins
                // are added to the main query only after the loop.
                val candidateSubQueryJoins = ArrayList<QueryBuilder.JoinCondition>()
                // index starts at -1, so the first increment gives 0. Each field gets its own
                // alias built by ResourceHelper.concatInt, which lets several joins on
                // dynamic_field_link sit in the same query.
                var index = -1
                val subQueryFields = ArrayList<QueryBuilder.ConditionGroup>()

                // Build one dynamic field join per generic field
                for (parsedField in parsedGenericFields) {
                    index++
                    val tableLabel =
                        ResourceHelper.concatInt("dynamic_field_link", index)
                    // The join arguments are the table, its alias, the alias column fieldable_id
                    // and furnitures._id. The fieldable_type test limits the link rows to the
                    // FURNITURE server value.
                    val candidateSubQueryJoin =
                        QueryBuilder.JoinCondition(
                                "dynamic_field_link",
                                tableLabel,
                                "fieldable_id",
                                "furnitures",
                                "_id"
                        )
                    val fieldableType =
                        FieldableType.FURNITURE.serverValue()
                    candidateSubQueryJoin
                        .whereEqualsString(tableLabel, "fieldable_type", fieldableType)

                    // The same list is reused for each field. Clearing it drops the previous
                    // field's groups, which by then have already been copied into that field's
                    // join.
                    subQueryFields.clear()

                    val searchType = parsedField.searchType
                    // Only EXACT and RANGE searches on NUMERIC or TEXT fields are accepted. Any
                    // other search type or field type, or a null for either, throws
                    // IllegalArgumentException, and the whole query is abandoned.
                    if (searchType != null && (searchType == FieldSearchType.EXACT || searchType == FieldSearchType.RANGE)) {
                        val fieldType = parsedField.type
                        if (fieldType != null //
                            && (fieldType == FieldType.NUMERIC || fieldType == FieldType.TEXT)
                        ) {
                            when (searchType) {
                                // For an EXACT numeric search, numericMainValue must be set, or
                                // the !! throws. The value is converted with toFloat and compared
                                // for equality with numeric_value, inside the same group as the
                                // field id test.
                                FieldSearchType.EXACT -> if (fieldType == FieldType.NUMERIC) {
                                    val numericMainValue = parsedField.numericMainValue!!
                                    val comparisonGroup =
                                        createSearchCondition(parsedField, tableLabel)
                                    comparisonGroup
                                        .whereFloat(
                                                tableLabel,
                                                "numeric_value",
                                                QueryBuilder.ComparisonOperator.EQUAL,
                                                numericMainValue.toFloat()
                                        )
                                    subQueryFields.add(comparisonGroup)
                                } else {
                                    // Load the searchbox strings
                                    val searchBoxStrings = parsedField.textMainValue!!
                                    // For an EXACT text search, every string in textMainValue goes
                                    // to addLikeAny on text_value, inside the same group as the
                                    // field id test.
                                    val stringGroup =
                                        createSearchCondition(parsedField, tableLabel)
                                    stringGroup.addLikeAny(tableLabel, "text_value", searchBoxStrings)
                                    subQueryFields.add(stringGroup)
                                }
                                // For a numeric RANGE, each bound that is present becomes its own
                                // group with the field id test. Example: min 40 and max 80 give
                                // one group with numeric_value >= 40 and another with
                                // numeric_value <= 80. If both bounds are null, no group is added,
                                // the field gets no join and filters nothing.
                                FieldSearchType.RANGE -> if (fieldType == FieldType.NUMERIC) {
                                    val minValue = parsedField.numericMinValue
                                    if (minValue != null) {
                                        val comparisonGroup =
                                            createSearchCondition(parsedField, tableLabel)
                                        comparisonGroup
                                            .whereFloat(
                                                    tableLabel,
                                                    "numeric_value",
                                                    QueryBuilder.ComparisonOperator.MORE_OR_EQUAL,
                                                    minValue.toFloat()
                                            )
                                        subQueryFields.add(comparisonGroup)
                                    }
                                    val maxValue = parsedField.numericMaxValue
                                    if (maxValue != null) {
                                        val comparisonGroup =
                                            createSearchCondition(parsedField, tableLabel)
                                        comparisonGroup
                                            .whereFloat(
                                                    tableLabel,
                                                    "numeric_value",
                                                    QueryBuilder.ComparisonOperator.LESS_OR_EQUAL,
                                                    maxValue.toFloat()
                                            )
                                        subQueryFields.add(comparisonGroup)
                                    }
                                } else {
                                    // For a text RANGE, the bounds are passed to
                                    // addStringCondition as strings, so the comparison is textual.
                                    // Under that ordering, "10" sorts before "9".
                                    val minText = parsedField.textMinValue
                                    if (minText != null) {
                                        val comparisonGroup =
                                            createSearchCondition(parsedField, tableLabel)
                                        comparisonGroup
                                            .addStringCondition(
                                                    tableLabel,
                                                    "text_value",
                                                    QueryBuilder.ComparisonOperator.MORE_OR_EQUAL,
                                                    minText
                                            )
                                        subQueryFields.add(comparisonGroup)
                                    }
                                    val maxText = parsedField.textMaxValue
                                    if (maxText != null) {
                                        val comparisonGroup =
                                            createSearchCondition(parsedField, tableLabel)
                                        comparisonGroup
                                            .addStringCondition(
                                                    tableLabel,
                                                    "text_value",
                                                    QueryBuilder.ComparisonOperator.LESS_OR_EQUAL,
                                                    maxText
                                            )
                                        subQueryFields.add(comparisonGroup)
                                    }
                                }
                                else -> {
                                }
                            }
                        } else {
                            throw IllegalArgumentException(
                                    "Cannot search using type : ${parsedField.type}"
                            )
                        }
                    } else {
                        throw IllegalArgumentException(
                                "Cannot search using search type : ${parsedField.searchType}"
                        )
                    }

                    // Apply the collected properties for this subquery
                    if (!subQueryFields.isEmpty()) {
                        for (subQueryField in subQueryFields) {
                            candidateSubQueryJoin.groupConditions.add(subQueryField)
                        }
                        candidateSubQueryJoins.add(candidateSubQueryJoin)
                    }
                }

                // Add the subquery joins
                for (candidateSubQueryJoin in candidateSubQueryJoins) {
                    // Each join is inner, so a furniture must have a matching link row for every
                    // generic field that added one.
                    query.innerJoin(candidateSubQueryJoin)
                }
            }

            // 2nd - Handle the subquerying of predefined subsearches
            var ftsOnAllFields = false
            // Holds pairs of an FTS column name and a search text. The column is null for
            // FULL_TEXT.
            val subQueryFields = ArrayList<Pair2<String?, String?>>()
            for (parsedField in querySearch.activatedPredefinedFields()) {
                // predefinedSearchField must be non-null for every activated predefined field;
                // otherwise the !! throws.
                val ftsField = parsedField.productSheetField.predefinedSearchField()!!
                when (ftsField) {
                    // COLLECTION, NAME, PROVIDER and SIMPLE queue their text for the FTS columns
                    // collection_search_name, name, provider_name and reference, in that order.
                    // textMainValue must be set for each of them.
                    SearchField.COLLECTION  -> {
                        val searchBoxStrings = parsedField.textMainValue!!
                        subQueryFields
                            .add(Pair2("collection_search_name", searchBoxStrings))
                    }
                    // LONGITUDE, LATITUDE and DEPTH do not use the search table. They bound
                    // furnitures.x, y and z directly, and add each bound only when it is present.
                    // Example: a min of 50 alone adds x >= 50.
                    SearchField.LONGITUDE   -> {
                        val minValue = parsedField.numericMinValue
                        if (minValue != null) {
                            query.whereFloat(
                                    "furnitures",
                                    "x",
                                    QueryBuilder.ComparisonOperator.MORE_OR_EQUAL,
                                    minValue.toFloat()
                            )
                        }
                        val maxValue = parsedField.numericMaxValue
                        if (maxValue != null) {
                            query.whereFloat(
                                    "furnitures",
                                    "x",
                                    QueryBuilder.ComparisonOperator.LESS_OR_EQUAL,
                                    maxValue.toFloat()
                            )
                        }
                    }
                    SearchField.LATITUDE   -> {
                        val minValue = parsedField.numericMinValue
                        if (minValue != null) {
                            query.whereFloat(
                                    "furnitures",
                                    "y",
                                    QueryBuilder.ComparisonOperator.MORE_OR_EQUAL,
                                    minValue.toFloat()
                            )
                        }
                        val maxValue = parsedField.numericMaxValue
                        if (maxValue != null) {
                            query.whereFloat(
                                    "furnitures",
                                    "y",
                                    QueryBuilder.ComparisonOperator.LESS_OR_EQUAL,
                                    maxValue.toFloat()
                            )
                        }
                    }
                    SearchField.DEPTH    -> {
                        val minValue = parsedField.numericMinValue
                        if (minValue != null) {
                            query.whereFloat(
                                    "furnitures",
                                    "z",
                                    QueryBuilder.ComparisonOperator.MORE_OR_EQUAL,
                                    minValue.toFloat()
                            )
                        }
                        val maxValue = parsedField.numericMaxValue
                        if (maxValue != null) {
                            query.whereFloat(
                                    "furnitures",
                                    "z",
                                    QueryBuilder.ComparisonOperator.LESS_OR_EQUAL,
                                    maxValue.toFloat()
                            )
                        }
                    }
                    SearchField.NAME    -> {
                        val searchBoxStrings = parsedField.textMainValue!!
                        subQueryFields.add(Pair2("name", searchBoxStrings))
                    }
                    SearchField.PROVIDER -> {
                        val searchBoxStrings = parsedField.textMainValue!!
                        subQueryFields.add(Pair2("provider_name", searchBoxStrings))
                    }
                    SearchField.SIMPLE -> {
                        val searchBoxStrings = parsedField.textMainValue!!
                        subQueryFields.add(Pair2("reference", searchBoxStrings))
                    }
                    // FULL_TEXT queues its text without a column and sets ftsOnAllFields.
                    SearchField.FULL_TEXT -> {
                        val searchBoxStrings = parsedField.textMainValue!!
                        subQueryFields.add(Pair2(null, searchBoxStrings))
                        ftsOnAllFields = true
                    }
                    else             ->
                        throw IllegalArgumentException(
                                "Unsuported search field : ${parsedField.productSheetField.predefinedSearchField()!!}"
                        )
                }
            }

            // All queued texts are merged into one MATCH string on a single inner join that links
            // furnitures_search.rowid to furnitures._id.
            if (!subQueryFields.isEmpty()) {
                // Commit the full text search statement
                val furnitureMatching =
                    QueryBuilder.JoinCondition(
                            "furnitures_search",
                            "rowid",
                            "furnitures",
                            "_id"
                    )
                for (subQueryField in subQueryFields) {
                    var fieldColumn = if (ftsOnAllFields) null else subQueryField.first
                    // Normalised the same way as the index in rebuildSearchIndex: lowercased with
                    // Locale.ENGLISH, then passed through stripAccents. If the two sides are
                    // normalised differently, tokens stop matching. A null value throws here.
                    val searchBoxStrings =
                        subQueryField.second?.let { TextSimilarity.stripAccents(it.lowercase(Locale.ENGLISH)) }!! // Create the FTS statement
                    // The match condition is created for the first text and then extended, so
                    // every text ends up in the same string.
                    if (furnitureMatching.matchCondition == null) {
                        furnitureMatching.matchCondition = Pair2("furnitures_search", "")
                    }
                    val statement = furnitureMatching.matchCondition
                    val builder = StringBuilder(statement!!.second)
                    // The column name becomes a prefix such as "name:", which FTS4 reads as a
                    // column filter for the token that follows.
                    if (fieldColumn != null) {
                        fieldColumn = ResourceHelper.concatStrings(fieldColumn, ":")
                    }
                    // The text is split on single spaces, and only trailing empty pieces are
                    // dropped. Each token gets the prefix, if there is one, and a "*" for prefix
                    // matching. Example: a NAME text that normalises to "oak table" gives
                    // "name:oak* name:table* ". A PROVIDER text "pine" then appends
                    // "provider_name:pine* ". With a FULL_TEXT field present, the same inputs give
                    // "oak* table* pine* ". FTS4 requires all terms separated by spaces to match.
                    for (token in searchBoxStrings.split(" ".toRegex()).dropLastWhile { it.isEmpty() }) {
                        if (fieldColumn != null) {
                            builder.append(fieldColumn)
                        }
                        builder.append(token)
                        builder.append("* ")
                    }
                    // The extended string is written back into the match condition, ready for the
                    // next text.
                    statement.second = builder.toString()
                }

                query.innerJoin(furnitureMatching)
            }
        }

        // Commit the normal conditionns
        if (categoryIds != null) {
            // The category filter goes on category_links.category_id, which the inner join above
            // made available.
            query.whereIn("category_links", "category_id", categoryIds)
        }
        // ids filter furnitures._id. furnitureRefs are compared with internal_reference, not with
        // reference.
        if (ids != null) {
            query.whereIn("furnitures", "_id", ids)
        }
        if (collectionId != null) {
            query.whereEquals("furnitures", "collection_id", collectionId)
        }
        if (furnitureRefs != null) {
            query.whereIn("furnitures", "internal_reference", furnitureRefs)
        }
        // Adds four orWhereFloat conditions. They compare information.height with
        // parametric_height_max and parametric_height_min, and information.width with the matching
        // width columns.
        if (information != null) {
            query
                .orWhereFloat(
                        "furnitures",
                        "parametric_height_max",
                        QueryBuilder.ComparisonOperator.MORE_OR_EQUAL,
                        information.height
                )
            query
                .orWhereFloat(
                        "furnitures",
                        "parametric_height_min",
                        QueryBuilder.ComparisonOperator.LESS_OR_EQUAL,
                        information.height
                )
            query
                .orWhereFloat(
                        "furnitures",
                        "parametric_width_max",
                        QueryBuilder.ComparisonOperator.MORE_OR_EQUAL,
                        information.width
                )
            query
                .orWhereFloat(
                        "furnitures",
                        "parametric_width_min",
                        QueryBuilder.ComparisonOperator.LESS_OR_EQUAL,
                        information.width
                )
        }
        // The left outer join leaves structures._id null for a furniture without a structure. That
        // null test therefore sits in one group beside the is_room test, and the group is joined
        // to the query with andGroup.
        if (includeRooms == FurnitureLoader.RoomRule.EXCLUDE_ROOMS) {
            val roomGroup = QueryBuilder.ConditionGroup(true)
            roomGroup.addBoolean("structures", "_id", null)
            roomGroup.addBoolean("structures", "is_room", false)
            query.andGroup(roomGroup)
        }

        // REFERENCE and REFERENCE_REVERSED order by furnitures.name, POSITION by position, and
        // PRICE and PRICE_REVERSED by price. Any other SortingOrder falls back to name ascending.
        when (sorting) {
            SortingOrder.REFERENCE_REVERSED -> query.orderBy("furnitures", "name", QueryBuilder.SortOrder.DESC)
            SortingOrder.REFERENCE          -> query.orderBy("furnitures", "name", QueryBuilder.SortOrder.ASC)
            SortingOrder.POSITION           -> query.orderBy("furnitures", "position", QueryBuilder.SortOrder.ASC)
            SortingOrder.PRICE_REVERSED -> query.orderBy("furnitures", "price", QueryBuilder.SortOrder.DESC)
            SortingOrder.PRICE              -> query.orderBy("furnitures", "price", QueryBuilder.SortOrder.ASC)
            else                            -> query.orderBy("furnitures", "name", QueryBuilder.SortOrder.ASC)
        }
        // One ColumnType is given per selected column, in select order. The KDoc on create ties
        // the furnitures part of this list to the column order of the table.
        return contentStore.queryRows(
                query.toString(),
                *arrayOf<TypedCursor.ColumnType>(
                        TypedCursor.ColumnType.LONG,
                        TypedCursor.ColumnType.STRING,
                        TypedCursor.ColumnType.STRING,
                        TypedCursor.ColumnType.STRING,
                        TypedCursor.ColumnType.STRING,
                        TypedCursor.ColumnType.STRING,
                        TypedCursor.ColumnType.STRING,
                        TypedCursor.ColumnType.INT,
                        TypedCursor.ColumnType.FLOAT,
                        TypedCursor.ColumnType.LONG,
                        TypedCursor.ColumnType.LONG,
                        TypedCursor.ColumnType.LONG,
                        TypedCursor.ColumnType.LONG,
                        TypedCursor.ColumnType.LONG,
                        TypedCursor.ColumnType.BIG_DECIMAL,
                        TypedCursor.ColumnType.BIG_DECIMAL,
                        TypedCursor.ColumnType.STRING,
                        TypedCursor.ColumnType.BIG_DECIMAL,
                        TypedCursor.ColumnType.BIG_DECIMAL,
                        TypedCursor.ColumnType.BIG_DECIMAL,
                        TypedCursor.ColumnType.BIG_DECIMAL,
                        TypedCursor.ColumnType.BIG_DECIMAL,
                        TypedCursor.ColumnType.BIG_DECIMAL,
                        TypedCursor.ColumnType.BIG_DECIMAL,
                        TypedCursor.ColumnType.BIG_DECIMAL,
                        TypedCursor.ColumnType.BIG_DECIMAL,
                        TypedCursor.ColumnType.BIG_DECIMAL,
                        TypedCursor.ColumnType.BIG_DECIMAL,
                        TypedCursor.ColumnType.BIG_DECIMAL,
                        TypedCursor.ColumnType.BIG_DECIMAL,
                        TypedCursor.ColumnType.STRING,
                        TypedCursor.ColumnType.STRING,
                        TypedCursor.ColumnType.STRING,
                        TypedCursor.ColumnType.STRING,
                        TypedCursor.ColumnType.STRING,
                        TypedCursor.ColumnType.STRING,
                        TypedCursor.ColumnType.INT,
                        TypedCursor.ColumnType.BIG_DECIMAL,
                        TypedCursor.ColumnType.BIG_DECIMAL,
                        TypedCursor.ColumnType.BIG_DECIMAL,
                        TypedCursor.ColumnType.BIG_DECIMAL,
                        TypedCursor.ColumnType.BIG_DECIMAL,
                        TypedCursor.ColumnType.BIG_DECIMAL,
                        TypedCursor.ColumnType.BIG_DECIMAL,
                        TypedCursor.ColumnType.BIG_DECIMAL,
                        TypedCursor.ColumnType.BIG_DECIMAL,
                        TypedCursor.ColumnType.BIG_DECIMAL,
                        TypedCursor.ColumnType.BIG_DECIMAL,
                        TypedCursor.ColumnType.BIG_DECIMAL,
                        TypedCursor.ColumnType.BIG_DECIMAL,
                        TypedCursor.ColumnType.BIG_DECIMAL,
                        TypedCursor.ColumnType.BIG_DECIMAL,
                        TypedCursor.ColumnType.BIG_DECIMAL,
                        TypedCursor.ColumnType.BIG_DECIMAL,
                        TypedCursor.ColumnType.LONG,
                        TypedCursor.ColumnType.STRING,
                        TypedCursor.ColumnType.LONG,
                        TypedCursor.ColumnType.LONG,
                        TypedCursor.ColumnType.BOOLEAN,
                        TypedCursor.ColumnType.BOOLEAN,
                        TypedCursor.ColumnType.LONG,
                        TypedCursor.ColumnType.STRING,
                        TypedCursor.ColumnType.BOOLEAN,
                        TypedCursor.ColumnType.BOOLEAN,
                        TypedCursor.ColumnType.STRING,
                        TypedCursor.ColumnType.STRING,
                        TypedCursor.ColumnType.BOOLEAN,
                        TypedCursor.ColumnType.LONG,
                        TypedCursor.ColumnType.BOOLEAN,
                        TypedCursor.ColumnType.LONG,
                        TypedCursor.ColumnType.BOOLEAN,
                        TypedCursor.ColumnType.LONG
                )
        )
    }

    /**
     * Returns a single row of eight scalar subqueries: the count of furnitures with a
     * collection_id, the count with a provider_name, then the minimum and maximum of x, y and z.
     */
    public override fun queryRangeFacets(): DbCursor {
        val db = contentStore
        val query = QueryBuilder(150)
        var subquery = QueryBuilder(60)
        // The counts exclude null values through whereNotNull. The result is cast to INTEGER and
        // read as LONG.
        subquery.countColumn("furnitures", "collection_id", false)
        subquery.fromTables("furnitures")
        subquery.whereNotNull("furnitures", "collection_id")
        query.selectCast(subquery, "INTEGER")

        subquery = QueryBuilder(60)
        subquery.countColumn("furnitures", "provider_name", false)
        subquery.fromTables("furnitures")
        subquery.whereNotNull("furnitures", "provider_name")
        query.selectCast(subquery, "INTEGER")

        // Only strictly positive values count toward the dimension bounds, so zero, negative and
        // null sizes are ignored. Example: x values 0, 45 and 120 give 45 and 120. If no value is
        // positive, the SQL MIN and MAX return NULL.
        subquery = QueryBuilder(60)
        subquery.selectMin("furnitures", "x")
        subquery.fromTables("furnitures")
        subquery.whereLong("furnitures", "x", QueryBuilder.ComparisonOperator.MORE, 0)
        query.selectCast(subquery, "REAL")

        subquery = QueryBuilder(60)
        subquery.selectMax("furnitures", "x")
        subquery.fromTables("furnitures")
        subquery.whereLong("furnitures", "x", QueryBuilder.ComparisonOperator.MORE, 0)
        query.selectCast(subquery, "REAL")

        subquery = QueryBuilder(60)
        subquery.selectMin("furnitures", "y")
        subquery.fromTables("furnitures")
        subquery.whereLong("furnitures", "y", QueryBuilder.ComparisonOperator.MORE, 0)
        query.selectCast(subquery, "REAL")

        subquery = QueryBuilder(60)
        subquery.selectMax("furnitures", "y")
        subquery.fromTables("furnitures")
        subquery.whereLong("furnitures", "y", QueryBuilder.ComparisonOperator.MORE, 0)
        query.selectCast(subquery, "REAL")

        subquery = QueryBuilder(60)
        subquery.selectMin("furnitures", "z")
        subquery.fromTables("furnitures")
        subquery.whereLong("furnitures", "z", QueryBuilder.ComparisonOperator.MORE, 0)
        query.selectCast(subquery, "REAL")

        subquery = QueryBuilder(60)
        subquery.selectMax("furnitures", "z")
        subquery.fromTables("furnitures")
        subquery.whereLong("furnitures", "z", QueryBuilder.ComparisonOperator.MORE, 0)
        query.selectCast(subquery, "REAL")

        // Two LONG counts, then six BIG_DECIMAL bounds, matching the INTEGER and REAL casts above.
        return db.queryRows(
                query.toString(),
                ColumnType.LONG,
                ColumnType.LONG,
                ColumnType.BIG_DECIMAL,
                ColumnType.BIG_DECIMAL,
                ColumnType.BIG_DECIMAL,
                ColumnType.BIG_DECIMAL,
                ColumnType.BIG_DECIMAL,
                ColumnType.BIG_DECIMAL
        )
    }

    /**
     * Queries the furnitures that have no structure, with their catalog.
     */
    public override fun queryByCatalog(): DbCursor {
        // Returns the same four columns as queryForDressing. With left outer joins only, a
        // furniture without a category is kept, with a null catalog id, and a furniture in several
        // categories appears once per link.
        val db = contentStore
        val query = QueryBuilder(200)
        query.selectColumns("furnitures", true, "_id", "name", "internal_reference")
        query.selectColumns("catalogs", true, "_id")

        query.fromTables("furnitures")
        query.leftOuterJoin(
                QueryBuilder.JoinCondition("category_links", "furniture_id", "furnitures", "_id")
        )
        query.leftOuterJoin(
                QueryBuilder.JoinCondition("categories", "_id", "category_links", "category_id")
        )
        ResourceHelper.joinLeftOuter("catalogs", "_id", "categories", "catalog_id", query)
        // The null value is what restricts the result to furnitures with no structure_id, as the
        // KDoc states.
        query.whereEquals("furnitures", "structure_id", null)
        return db.queryRows(
                query.toString(),
                *arrayOf<TypedCursor.ColumnType>(
                    TypedCursor.ColumnType.LONG,
                    TypedCursor.ColumnType.STRING,
                    TypedCursor.ColumnType.STRING,
                    TypedCursor.ColumnType.LONG
                )
        )
    }

    /**
     * Chooses by the ordinal of call.type: 0, 3 and 4 are handled. A null type gives a null
     * ordinal and reaches the else branch, which throws. Reordering the constants of that enum
     * changes which branch runs.
     */
    override fun fetchRows(call: ApiCall, content: Flowable<TypedValues>): Flowable<TableBatch> {
        when (call.type?.ordinal) {
            // flatMap runs with delayErrors false and with both maxConcurrency and prefetch set to
            // Flowable.bufferSize(). Each TypedValues becomes the two batches built by
            // FurnitureRowMapper, and an error from any record ends the stream at once.
            0 -> return content.flatMap(
                    FurnitureRowMapper,
                    false,
                    Flowable.bufferSize(),
                    Flowable.bufferSize()
            )
            // A ResultsMapper built from the call maps each record to one TableBatch.
            3 -> return content.map<TableBatch>(ResultsMapper(call))
            4 -> {
                // Ordinal 4 does not read content. FurnitureEmitter produces the batches from
                // contentStore, and BUFFER keeps every emission when downstream is slower.
                val furnitureFlat = contentStore

                return Flowable
                    .create<TableBatch>(FurnitureEmitter(furnitureFlat), BackpressureStrategy.BUFFER)
            }
            else     -> throw IllegalArgumentException(
                    "Unsupported api type : ${call.type}"
            )
        }
    }

    /**
     * With force, furnitures, furnitures_search and category_links are dropped. Without force,
     * each table goes through deleteRows.
     */
    public override fun load(force: Boolean) {
        // The three tables are handled in the same order: furnitures, furnitures_search, then
        // category_links. With force, the tables are dropped, and this method does not call
        // create() afterwards. Without force, each table gets deleteRows with a null selection.
        if (force) {
            ResourceHelper.execSQL(
                    "DROP TABLE IF EXISTS ", "furnitures",
                    contentStore
            )
        } else {
            contentStore.deleteRows("furnitures", null)
        }
        if (force) {
            ResourceHelper.execSQL(
                    "DROP TABLE IF EXISTS ", "furnitures_search",
                    contentStore
            )
        } else {
            contentStore.deleteRows("furnitures_search", null)
        }
        if (force) {
            ResourceHelper.execSQL(
                    "DROP TABLE IF EXISTS ", "category_links",
                    contentStore
            )
        } else {
            contentStore.deleteRows("category_links", null)
        }
    }

    override fun prepareDownloads(
        apiMode: ApiMode,
        downloadImages: Boolean,
        info: Map<CacheManager.CacheType, Boolean>
    ): Completable {
        // fromRunnable defers the work until subscription and runs it again on every subscription.
        // Only ApiMode.HOME_BY_ME clears TempRawData and structures. Other modes complete without
        // touching the database, and downloadImages and info are not read.
        return Completable.fromRunnable(Runnable {
            if (apiMode == ApiMode.HOME_BY_ME) {
                contentStore.deleteRows("TempRawData", null)
                contentStore.deleteRows("structures", null)
            }
        })
    }

    /**
     * Declares category_links as linked to this table through its furniture_id column. The list is
     * built anew on each read.
     */
    override val linkedTables: List<Pair2<String, String>>
        get() = CursorUtils
            .listOf(Pair2("category_links", "furniture_id"))

    /**
     * Queries the non-room furnitures that reference no existing theme and, when they have no theme,
     * whose dressing has no default theme.
     */
    public override fun queryWithThemes(): DbCursor {
        // Returns the same four columns as queryForDressing. The inner join on a non-room
        // structure drops furnitures that have no structure.
        val db = contentStore
        val query = QueryBuilder(200)
        query.selectColumns("furnitures", true, "_id", "name", "internal_reference")
        query.selectColumns("catalogs", true, "_id")

        query.fromTables("furnitures")
        query.leftOuterJoin(
                QueryBuilder.JoinCondition("category_links", "furniture_id", "furnitures", "_id")
        )
        query.leftOuterJoin(
                QueryBuilder.JoinCondition("categories", "_id", "category_links", "category_id")
        )
        query.leftOuterJoin(
                QueryBuilder.JoinCondition("catalogs", "_id", "categories", "catalog_id")
        )
        val structuresJoin =
            QueryBuilder.JoinCondition("structures", "_id", "furnitures", "structure_id")
        structuresJoin.whereBoolean("structures", "is_room", false)
        query.innerJoin(structuresJoin)

        // Default theme of the dressing, for furnitures without a theme of their own
        val distinctFurnitures = QueryBuilder(200)
        distinctFurnitures.selectColumns("themes", true, "_id")
        distinctFurnitures.fromTables("themes")
        distinctFurnitures.whereEquals("furnitures", "theme_id", null)
        distinctFurnitures.whereEqualsColumn("themes", "dressing_id", "furnitures", "dressing_id")
        distinctFurnitures.whereBoolean("themes", "is_default", true)
        query.whereNotExists(distinctFurnitures)

        // Theme referenced by the furniture itself
        val matchingFurnitures = QueryBuilder(200)
        matchingFurnitures.selectColumns("themes", true, "_id")
        matchingFurnitures.fromTables("themes")
        matchingFurnitures.whereEqualsColumn("themes", "_id", "furnitures", "theme_id")
        query.whereNotExists(matchingFurnitures)
        return db.queryRows(
                query.toString(),
                *arrayOf<TypedCursor.ColumnType>(
                    TypedCursor.ColumnType.LONG,
                    TypedCursor.ColumnType.STRING,
                    TypedCursor.ColumnType.STRING,
                    TypedCursor.ColumnType.LONG
                )
        )
    }

    /**
     * With useAll true, nothing is deleted.
     */
    override fun deleteUnused(useAll: Boolean) {
        if (!useAll) {
            // Left outer joins leave a null _id wherever no row exists. The three null tests
            // select furnitures with no collection, no category link and no
            // photo_points_of_information row, and DatabaseCleaner.deleteItems removes the ids
            // that this query returns.
            val unusedFurnitures = QueryBuilder(200)
            unusedFurnitures.selectColumns("furnitures", true, "_id")
            unusedFurnitures.fromTables("furnitures")
            unusedFurnitures
                .leftOuterJoin(
                        QueryBuilder
                            .JoinCondition("category_links", "furniture_id", "furnitures", "_id")
                )
            ResourceHelper
                .joinLeftOuter(
                        "photo_points_of_information",
                        "furniture_id",
                        "furnitures",
                        "_id",
                        unusedFurnitures
                )
            unusedFurnitures.whereEquals("furnitures", "collection_id", null)
            unusedFurnitures.whereEquals("category_links", "_id", null)
            unusedFurnitures.whereEquals("photo_points_of_information", "_id", null)
            DatabaseCleaner
                .deleteItems(contentStore, "furnitures", unusedFurnitures)
        }
    }

    /**
     * Returns a new group holding the product_sheet_field_id test on the given alias. The caller
     * adds the value comparison to this same group, so both tests apply to one link row rather
     * than to any link row of the furniture.
     */
    fun createSearchCondition(
        parsedField: FurnitureField,
        linkTableLabel: String
    ): QueryBuilder.ConditionGroup {
        val tableGroup = QueryBuilder.ConditionGroup(false)
        tableGroup
            .addLong(
                    linkTableLabel,
                    "product_sheet_field_id",
                    parsedField.productSheetField.id()
            )
        return tableGroup
    }

    /**
     * Stateless mapper used by fetchRows for ordinal 0. Each API record becomes a Flowable of two
     * TableBatch values. The category_links batch can be empty.
     */
    object FurnitureRowMapper : Function<TypedValues, Flowable<TableBatch>> {
        public override fun apply(input: TypedValues): Flowable<TableBatch> {
            var collisionStatus: CollisionStatus

            // A collision status that safeFromValue rejects with IllegalArgumentException falls
            // back to BOX, so the NOT NULL column always receives a value. A missing field is read
            // as an empty string.
            try {
                collisionStatus = CollisionStatus.safeFromValue(input
                    .getStringOrEmpty("collision_status"))
            } catch (ignored: IllegalArgumentException) {
                collisionStatus = CollisionStatus.BOX
            }

            // jsonData comes from CacheLoader.create(input, null, false). Texts, price and
            // dimensions are read from it, while ids, counts and flags are read from input
            // directly.
            val jsonData =
                CacheLoader
                    .create(input, null, false)
            val furnitureValues = ArrayList<ContentValueMaps>()
            val categoryLinkValues = ArrayList<ContentValueMaps>()
            val dataSet = ContentValueMaps()
            // The id is required. A missing id throws NullPointerException from the !!, which ends
            // the stream because fetchRows does not delay errors.
            val furnitureId = input.getLong("id")!!
            dataSet.putLong("_id", furnitureId)
            // reference comes from jsonData and may be null. internal_reference comes from input
            // and defaults to an empty string.
            val reference = jsonData.getStringOrNull("reference")
            dataSet.putString("reference", reference)
            dataSet.putString("internal_reference", input.getStringOrEmpty("internal_reference"))
            dataSet
                .putString("name", jsonData.getStringOrNull("name"))
            dataSet
                .putString("short_description", jsonData.getStringOrNull("short_description"))
            dataSet
                .putString("description", jsonData.getStringOrNull("description"))
            dataSet
                .putString("url", jsonData.getStringOrNull("url"))
            // Several API keys differ from the column names: comments_number feeds comment_number,
            // accessorization_assembly_id feeds assembly_id, ecotax feeds eco_tax, color feeds
            // colors, shade_category_id feeds default_product_range and idconfig_default feeds
            // default_config_id.
            dataSet
                .putLong("comment_number", input.getLong("comments_number"))
            dataSet
                .putDouble("popularity", input.getDouble("popularity"))
            dataSet
                .putLong("structure_id", input.getLong("structure_id"))
            dataSet
                .putLong("dressing_id", input.getLong("dressing_id"))
            dataSet
                .putLong("theme_id", input.getLong("theme_id"))
            dataSet
                .putLong("assembly_id", input.getLong("accessorization_assembly_id"))
            dataSet
                .putLong("collection_id", input.getLong("collection_id"))
            // price and position are read with getDouble, while the dimension fields below are
            // read with getDoubleOrNull.
            dataSet
                .putDouble("price", jsonData.getDouble("price"))
            dataSet
                .putDouble("eco_tax", jsonData.getDouble("ecotax"))
            dataSet
                .putString("symbols", jsonData.getStringOrNull("symbols"))
            dataSet
                .putDouble("x", jsonData.getDoubleOrNull("x"))
            dataSet
                .putDouble("y", jsonData.getDoubleOrNull("y"))
            dataSet
                .putDouble("z", jsonData.getDoubleOrNull("z"))
            dataSet
                .putDouble("x_overall", jsonData.getDoubleOrNull("x_overall"))
            dataSet
                .putDouble("y_overall", jsonData.getDoubleOrNull("y_overall"))
            dataSet
                .putDouble("z_overall", jsonData.getDoubleOrNull("z_overall"))
            dataSet
                .putDouble("left_excess", jsonData.getDoubleOrNull("left_excess"))
            dataSet
                .putDouble("front_excess", jsonData.getDoubleOrNull("front_excess"))
            dataSet
                .putDouble("up_excess", jsonData.getDoubleOrNull("up_excess"))
            dataSet
                .putDouble("diameter", jsonData.getDoubleOrNull("diameter"))
            dataSet
                .putDouble("volume", jsonData.getDoubleOrNull("volume"))
            dataSet
                .putDouble("weight", jsonData.getDoubleOrNull("weight"))
            dataSet
                .putDouble("max_load", jsonData.getDoubleOrNull("max_load"))
            dataSet
                .putString("size", jsonData.getStringOrNull("size"))
            dataSet
                .putString("materials", jsonData.getStringOrNull("materials"))
            dataSet
                .putString("colors", jsonData.getStringOrNull("color"))
            dataSet
                .putString("provider_name", jsonData.getStringOrNull("provider_name"))
            // family and subfamily are trimmed. A null label stays null.
            val familyLabel = jsonData.getStringOrNull("family")
            dataSet
                .putString("family", familyLabel?.trim())
            val subFamilyLabel = jsonData.getStringOrNull("subfamily")
            dataSet.putString("subfamily", subFamilyLabel?.trim())
            dataSet
                .putLong("parcel_count", input.getLong("parcel_count"))
            // parametric_depth_default is copied from input. Each putDoubleAndFetch call below
            // receives input, a source key, dataSet and two column names, and the double it
            // returns is stored under the column named in the enclosing putDouble. Every column
            // name used here must exist in create().
            dataSet
                .putDouble(
                        "parametric_depth_default",
                        input.getDouble("parametric_depth_default")
                )
            dataSet
                .putDouble(
                        "parametric_depth_min",
                        ResourceHelper
                            .putDoubleAndFetch(
                                        input,
                                        "parametric_depth_max",
                                        dataSet,
                                        "parametric_depth_max",
                                        "parametric_depth_min"
                                )
                    )
            dataSet
                .putDouble(
                        "parametric_height_max",
                        ResourceHelper
                            .putDoubleAndFetch(
                                        input,
                                        "parametric_height_default",
                                        dataSet,
                                        "parametric_height_default",
                                        "parametric_height_max"
                                )
                    )
            dataSet
                .putDouble(
                        "parametric_width_default",
                        ResourceHelper
                            .putDoubleAndFetch(
                                        input,
                                        "parametric_height_min",
                                        dataSet,
                                        "parametric_height_min",
                                        "parametric_width_default"
                                )
                    )
            dataSet
                .putDouble(
                        "parametric_width_min",
                        ResourceHelper
                            .putDoubleAndFetch(
                                        input,
                                        "parametric_width_max",
                                        dataSet,
                                        "parametric_width_max",
                                        "parametric_width_min"
                                )
                    )
            dataSet
                .putDouble(
                        "parametric_door_min_width",
                        ResourceHelper
                            .putDoubleAndFetch(
                                        input,
                                        "parametric_door_max_width",
                                        dataSet,
                                        "parametric_door_max_width",
                                        "parametric_door_min_width"
                                )
                    )
            dataSet
                .putDouble(
                        "workspace_y",
                        ResourceHelper
                            .putDoubleAndFetch(
                                        input,
                                        "workspace_x",
                                        dataSet,
                                        "workspace_x",
                                        "workspace_y"
                                )
                    )
            dataSet
                .putDouble(
                        "workspace_offset_x",
                        ResourceHelper
                            .putDoubleAndFetch(
                                        input,
                                        "workspace_z",
                                        dataSet,
                                        "workspace_z",
                                        "workspace_offset_x"
                                )
                    )
            dataSet
                .putDouble(
                        "workspace_offset_z",
                        ResourceHelper
                            .putDoubleAndFetch(
                                        input,
                                        "workspace_offset_y",
                                        dataSet,
                                        "workspace_offset_y",
                                        "workspace_offset_z"
                                )
                    )
            dataSet
                .putDouble("position", jsonData.getDouble("position"))
            dataSet.putString("collision_status", collisionStatus.serverValue())
            dataSet
                .putLong("default_product_range", input.getLong("shade_category_id"))
            // A missing catalog_id is stored as 0. queryFurnitures inner-joins catalogs on this
            // column.
            dataSet
                .putLong("catalog_id", input.getLongOrZero("catalog_id"))
            // putBooleanAndFetch receives dataSet, the override_accessories_location_renaming
            // column with its value from input, input itself and the API key
            // override_accessories_zone_renaming, spelled with one underscore. Its result is
            // stored under the two-underscore column declared in create().
            dataSet
                .putBoolean(
                        "override_accessories_zone__renaming",
                        ResourceHelper
                            .putBooleanAndFetch(
                                        dataSet,
                                        "override_accessories_location_renaming",
                                        input.getBoolean("override_accessories_location_renaming"),
                                        input,
                                        "override_accessories_zone_renaming"
                                )
                    )
            dataSet
                .putLong(
                        "predefined_project_id",
                        input.getLong("predefined_project_id")
                )
            // classifier may be null in input. safeFromValue receives it as is, and the resulting
            // serverValue is stored.
            dataSet
                .putString(
                        "classifier",
                        FurnitureClassifier.safeFromValue(input.getStringOrNull("classifier"))
                                .serverValue
                )
            // putCachedBoolean receives input, the display_themes key, true, dataSet and the
            // display_themes column.
            ResourceHelper.putCachedBoolean(input, "display_themes", true, dataSet, "display_themes")
            dataSet
                .putBoolean("is_modular", input.getBoolean("is_modular"))
            dataSet
                .putString("default_config_id", jsonData.getStringOrNull("idconfig_default"))

            // theme_config_target is split on '|', each piece is trimmed, and the pieces are
            // joined again. For example, "a | b |c" becomes "a|b|c", and a null stays null.
            // putStringAndFetchBoolean stores this text as tct and also receives input and the
            // buyable key. Its result is stored as buy.
            val themeTargets = jsonData.getStringOrNull("theme_config_target")
            dataSet
                .putBoolean(
                        "buy",
                        ResourceHelper
                            .putStringAndFetchBoolean(
                                        dataSet,
                                        "tct",
                                        themeTargets?.split('|')?.joinToString("|") { it.trim() },
                                        input,
                                        "buyable"
                                )
                    )
            furnitureValues.add(dataSet)

            // One category_links row is built per entry of categories, each converted with toLong.
            // Duplicate entries give duplicate rows, and an empty list gives an empty batch.
            for (categoryId in input.getDecimalList("categories")) {
                val categoryBindings = ContentValueMaps()
                categoryBindings.putLong("furniture_id", furnitureId)
                categoryBindings
                    .putLong("category_id", categoryId.toLong())
                categoryLinkValues.add(categoryBindings)
            }
            // fromArray emits the furnitures batch first, then the category_links batch.
            return Flowable.fromArray(
                    TableBatch("furnitures", furnitureValues),
                    TableBatch("category_links", categoryLinkValues)
            )
        }
    }
}
