/*
 * Keeps the themes table together with two helper tables. TempThemeTagLinks is refilled on each
 * tag search, and themes_cc_s holds config choice values that are searched by cc. create builds
 * all three tables with their indexes, fetchRows maps incoming records through ThemeRowMapper, and
 * load drops or empties all three. searchThemes builds one SELECT from tag, config choice, text,
 * id, dressing and default filters plus a sort order. The other queries return themes without
 * links or a price summary per dressing, or delete themes that have no matching furniture.
 */
package app.database.tables

import app.cache.manager.CacheManager
import app.data.db.DataLayer
import app.data.db.DbCursor
import app.client.shared.core.datalayer.providers.cache.ThemeSource
import app.database.query.TypedCursor.ColumnType
import app.database.query.ContentValueMaps
import app.database.query.QueryBuilder
import app.database.query.TableBatch
import app.database.query.TypedValues
import app.database.schema.ThemeSearchTables
import app.database.query.DatabaseCleaner
import app.cache.StringTrimmer
import app.text.util.Pair2
import app.util.ResourceHelper
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.interfaces.Taggable
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

class ThemeTable(
    source: CacheManager,
    table: DataLayer.DataType
) : CacheLoader(source, table), ThemeSource {

    /**
     * Returns the themes for which no theme_links row has a theme_id equal to their _id. The
     * cursor reads _id, name and dressing_id as LONG, STRING and LONG.
     */
    override fun getThemesWithLinks(): DbCursor {
        return this.contentStore.queryRows(QueryBuilder(350)
            .selectColumns("themes", true, "_id", "name", "dressing_id")
            .fromTables("themes")
            .whereNotExists(QueryBuilder(100)
                .selectColumns("theme_links", false, "_id")
                .fromTables("theme_links")
                .whereEqualsColumn("theme_links", "theme_id", "themes", "_id"))
            .toString(), ColumnType.LONG, ColumnType.STRING, ColumnType.LONG)
    }
    /**
     * Deletes themes whose dressing_id matches no furnitures row. The left outer join leaves
     * furnitures._id null for those themes, and their ids are passed to DatabaseCleaner. Example:
     * a theme with dressing_id 4 is removed when no furniture has dressing_id 4.
     */
    override fun clearLinkedThemes() {
        val whereClause = QueryBuilder(200)
            .selectColumns("themes", true, "_id")
            .fromTables("themes")
            .also { ResourceHelper.joinLeftOuter("furnitures", "dressing_id", "themes", "dressing_id", it) }
            .whereEquals("furnitures", "_id", null)

        DatabaseCleaner.deleteItems(this.contentStore, "themes", whereClause)
    }

    override val linkedTables: List<Pair2<String, String>> get() {
        return emptyList()
    }

    override fun createSearchTables() {
        // Called with the themes source table, the themes_cc_s table built in create, and the cc
        // column.
        zzds.o0(contentStore, "themes", "themes_cc_s", "cc")
    }

    public override val tableName: String
        get() = "themes"

    /**
     * Statements here are executed through execSQL as raw SQL, in order: each index needs its
     * table to exist first.
     */
    override fun create() {
        // Create table.
        val tableCreate = "CREATE TABLE themes (_id INTEGER PRIMARY KEY,name VARCHAR,reference TEXT,price INTEGER,is_default INTEGER,dressing_id INTEGER,position INTEGER,cc TEXT )"
        this.contentStore.execSQL(tableCreate)
        // index.
        val dressingIdIndex = "CREATE INDEX themes_dressing_id_idx ON themes(dressing_id ASC)"
        this.contentStore.execSQL(dressingIdIndex)
        val defaultIndex = "CREATE INDEX themes_is_default_idx ON themes(is_default ASC)"
        this.contentStore.execSQL(defaultIndex)

        // searchThemes deletes the rows of TempThemeTagLinks and refills them on every tag search,
        // before the main query reads them.
        val tagThemeTagLinkTable = "CREATE TABLE TempThemeTagLinks (_id INTEGER PRIMARY KEY,theme_id INTEGER,category INTEGER )"
        this.contentStore.execSQL(tagThemeTagLinkTable)
        this.contentStore.execSQL("CREATE INDEX TempThemeTagLinks_theme_id_idx ON TempThemeTagLinks(theme_id ASC)")
        // Create search tables.
        this.contentStore.execSQL("CREATE TABLE themes_cc_s (_id INTEGER,cc TEXT);")
        this.contentStore.execSQL(ThemeSearchTables.themesCcSearchQuery)
    }

    override fun searchThemes(
        _uid: Long?,
        themeConfigChoice: String?,
        dressingId: Long,
        search: ShadeSearch.ShadeSearchOutput,
        isDefault: Boolean,
        requestType: ThemeSource.ThemeRequestType,
        sortingOrder: SortingOrder
    ): DbCursor {
        // Tag search runs in two steps. First the matches for each tag group are written into
        // TempThemeTagLinks, then the main query keeps only the themes that have rows there.
        val searchWithTags = search.hasTags()
        if (searchWithTags) {
            this.contentStore.deleteRows("TempThemeTagLinks", null)
            var requete: QueryBuilder? = null
            for (i in search.tags().indices) {
                val tags = search.tags()[i] as List<Long>
                // Branch i selects theme_id, with the constant i as its category, for shades
                // tagged with any id in group i. The branches are chained with union. Example:
                // tags [[1,2],[5]] give branch 0 for tag 1 or 2 and branch 1 for tag 5.
                val query = QueryBuilder(60)
                    .selectColumns("theme_links", true, "theme_id")
                    .select(i.toLong(), false)
                    .fromTables("tag_links")
                    .innerJoin(QueryBuilder.JoinCondition("theme_links", "shade_id", "tag_links", "taggable_id")
                        .whereEqualsString("tag_links", "taggable_type", Taggable.TaggableType.SHADES.dbValue))
                    .whereIn("tag_links", "tag_id", tags)
                requete = requete?.union(query) ?: query
            }
            // requete stays null only when tags() is empty, and then nothing is inserted.
            if (requete != null) {
                this.contentStore.execSQL(
                    QueryBuilder(100).insertInto("TempThemeTagLinks", requete, "theme_id", "category")
                        .toString())
            }
        }
        val scaffold = QueryBuilder(600)
            .run {
                when (requestType) {
                    ThemeSource.ThemeRequestType.FULL_INFO -> {
                        selectColumns("themes", true)
                    }
                    ThemeSource.ThemeRequestType.COUNT_ONLY -> {
                        countColumn("themes", "_id", true)
                    }
                    ThemeSource.ThemeRequestType.ID_ONLY -> {
                        selectColumns("themes", true, "_id")
                    }
                    else -> throw IllegalArgumentException("Unsupported theme request type : $requestType")
                }
            }
            .fromTables("themes")
            .also {
                // Groups the TempThemeTagLinks rows by theme_id and applies a MORE_OR_EQUAL having
                // condition against search.tags().size, which is the number of tag groups.
                if (searchWithTags) {
                    it.whereExists(
                        QueryBuilder(80)
                            .selectColumns("TempThemeTagLinks", true, "category")
                            .fromTables("TempThemeTagLinks")
                            .whereEqualsColumn("TempThemeTagLinks", "theme_id", "themes", "_id")
                            .groupBy("TempThemeTagLinks", "theme_id")
                            .having(QueryBuilder.ComparisonOperator.MORE_OR_EQUAL, search.tags().size.toLong())
                    )
                }
            }
            .run {
                // A non-null themeConfigChoice adds an inner join to themes_cc_s where cc equals
                // it; null leaves the builder unchanged.
                themeConfigChoice?.let {
                    innerJoin(QueryBuilder.JoinCondition("themes_cc_s", "_id", "themes", "_id")
                        .whereEqualsString("themes_cc_s", "cc", it))
                } ?: this
            }
            .also {
                // Text search joins each theme to its links and shades. It then adds one group of
                // LIKE conditions on shade name, shade reference and theme name, all with the same
                // search text.
                if (search.hasText()) {
                    it.innerJoin(QueryBuilder.JoinCondition("theme_links", "theme_id", "themes", "_id"))
                    it.innerJoin(QueryBuilder.JoinCondition("shades", "_id", "theme_links", "shade_id"))
                    val colorText = QueryBuilder.ConditionGroup(true)
                        .addLike("shades", "name", search.text())
                        .addLike("shades", "reference", search.text())
                        .addLike("themes", "name", search.text())
                    it.andGroup(colorText)
                }
            }
            .run { _uid?.let { whereEquals("themes", "_id", it) } ?: this }
            .whereEquals("themes", "dressing_id", dressingId)
            .run { if (isDefault) whereBoolean("themes", "is_default", true) else this }
            .run {
                // Sort columns follow the declaration order of SortingOrder.
                when (sortingOrder.ordinal) {
                    // Example: ordinal 5 sorts by name descending. Ordinal 0, and any ordinal
                    // above 7, falls to the else branch and sorts by name ascending.
                    1 -> orderBy("themes", "position", QueryBuilder.SortOrder.ASC)
                    2, 3, 4 -> orderBy("themes", "name", QueryBuilder.SortOrder.ASC)
                    5 -> orderBy("themes", "name", QueryBuilder.SortOrder.DESC)
                    6 -> orderBy("themes", "price", QueryBuilder.SortOrder.ASC)
                    7 -> orderBy("themes", "price", QueryBuilder.SortOrder.DESC)
                    else -> orderBy("themes", "name", QueryBuilder.SortOrder.ASC)
                }
            }
        // The types follow the column order of create: _id, name, reference, price, is_default,
        // dressing_id, position, cc. COUNT_ONLY and ID_ONLY both return a single LONG column. An
        // unsupported type has already thrown while the select was being built.
        val columnTypes = when (requestType) {
            ThemeSource.ThemeRequestType.FULL_INFO -> arrayOf(
                ColumnType.LONG,
                ColumnType.STRING,
                ColumnType.STRING,
                ColumnType.BIG_DECIMAL,
                ColumnType.BOOLEAN,
                ColumnType.LONG,
                ColumnType.LONG,
                ColumnType.STRING
            )
            ThemeSource.ThemeRequestType.COUNT_ONLY, ThemeSource.ThemeRequestType.ID_ONLY -> arrayOf(ColumnType.LONG)
            else -> throw IllegalArgumentException("Unsupported theme request type : $requestType")
        }
        // The rows of a tag search stay in TempThemeTagLinks after this returns, until the next
        // tag search or load clears them.
        return this.contentStore.queryRows(scaffold.toString(), *columnTypes)
    }

    object ThemeRowMapper : Function<TypedValues, TableBatch> {
        override fun apply(theme: TypedValues): TableBatch {
            val contentValues = ContentValueMaps()
            val contentValuesList = ArrayList<ContentValueMaps>()
            // name, price, position and config_choice are read through the CacheLoader.create
            // wrapper, while id, reference, is_default and dressing_id are read from the raw
            // record.
            val parsedValues = CacheLoader.create(theme)
            // content.
            contentValues.putLong("_id", theme.getLong("id"))
            contentValues.putString("name", parsedValues.getStringOrNull("name"))
            contentValues.putString("reference", theme.getStringOrNull("reference"))
            contentValues.putDouble("price", parsedValues.getDoubleOrNull("price"))
            contentValues.putBoolean("is_default", theme.getBoolean("is_default"))
            contentValues.putLong("dressing_id", theme.getLong("dressing_id"))
            contentValues.putDouble("position", parsedValues.getDouble("position"))
            val configChoice = parsedValues.getStringOrNull("config_choice")
            // config_choice is split on '|', each piece is passed through StringTrimmer, and the
            // pieces are joined again with '|'. A null value stores null.
            contentValues.putString("cc", configChoice?.split('|')?.joinToString("|", transform = StringTrimmer))
            contentValuesList.add(contentValues)
            return TableBatch("themes", contentValuesList)
        }
    }

    override fun fetchRows(
        apiCall: ApiCall,
        content: Flowable<TypedValues>
    ): Flowable<TableBatch> = content.map(ThemeRowMapper)

    /**
     * Returns one row with the number of themes for the dressing and their lowest price. When
     * there are no themes, SQL gives a count of 0 and a null minimum.
     */
    override fun getPriceRows(dressingId: Long): DbCursor {
        return this.contentStore.queryRows(QueryBuilder(350)
            .count("*", false)
            .selectMin("themes", "price")
            .fromTables("themes")
            .whereEquals("themes", "dressing_id", dressingId)
            .toString(), ColumnType.LONG, ColumnType.DOUBLE)
    }

    /**
     * Each of the three tables is dropped or emptied in turn. After a drop, create must run again
     * before any query.
     */
    public override fun load(dropTable: Boolean) {
        if (dropTable) {
            ResourceHelper.execSQL("DROP TABLE IF EXISTS ", "themes", this.contentStore)
        } else {
            this.contentStore.deleteRows("themes", null)
        }
        if (dropTable) {
            ResourceHelper.execSQL(
                "DROP TABLE IF EXISTS ",
                "TempThemeTagLinks",
                this.contentStore
            )
        } else {
            this.contentStore.deleteRows("TempThemeTagLinks", null)
        }
        if (dropTable) {
            ResourceHelper.execSQL(
                "DROP TABLE IF EXISTS ",
                "themes_cc_s",
                this.contentStore
            )
        } else {
            this.contentStore.deleteRows("themes_cc_s", null)
        }
    }
}
