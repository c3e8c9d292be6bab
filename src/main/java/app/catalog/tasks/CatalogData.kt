/*
 * Every lookup goes through query. It runs the catalogs query filtered by id, by a foreign key or
 * not at all, and for each row returns the catalog already kept for that id, or reads a new one
 * and keeps it. findById answers from the kept catalogs without a query when it can.
 * findByCategory, all and getCatalog always query, but still return the kept objects.
 * getCatalogById wraps findById in a Maybe, so a missing catalog completes the Flowable with no
 * item.
 */
package app.catalog.tasks

import app.text.util.PhotoStyle
import com.talrerel.quadenix.core.model.enums.catalog.MeasurementSystem
import app.data.db.DataLayer
import app.data.db.DbCursor
import app.data.db.EntityTask
import app.client.shared.core.datalayer.providers.cache.CatalogQueries.CatalogForeignKeyType
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.objects.runtime.TranslationChoice
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.ParametricConfiguration
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Maybe
import java.math.BigDecimal

/**
 * Reads the downloaded catalogs from the catalogs table of the catalog cache; catalogs are kept by
 * id until [reset], so every reader shares one instance per catalog.
 */
class CatalogData(entity: DataLayer) : EntityTask(entity) {

    /**
     * Filled only by query and emptied only by reset; a kept catalog is not read again from its
     * row until then.
     */
    private val catalogsById = LinkedHashMap<Long, Catalog>()

    override fun reset() {
        catalogsById.clear()
    }

    /**
     * The catalog the app shows: the first downloaded one. With [single], null unless it is the
     * only catalog, since then no choice between catalogs is needed.
     */
    fun getCatalog(single: Boolean): Catalog? {
        // all queries every time; only rows not seen since the last reset are built.
        val catalogs = all()
        // Example: two catalogs give null with single true and the first with single false; no
        // catalog gives null either way.
        return if (single && catalogs.size != 1) null else catalogs.firstOrNull()
    }

    /**
     * The catalog with [id], or null when it was not downloaded.
     */
    fun findById(id: Long): Catalog? =
        catalogsById[id] ?: query(id, null).firstOrNull()

    /**
     * The catalog holding the category [categoryId], or null when no such category was downloaded.
     */
    fun findByCategory(categoryId: Long): Catalog? =
        query(null, Pair2(CatalogForeignKeyType.CATEGORY_ID, categoryId)).firstOrNull()

    /**
     * Every downloaded catalog, in table order.
     */
    fun all(): List<Catalog> = query(null, null)

    /**
     * Both filters null select every catalog; a null cursor from queryCatalogs gives an empty
     * list.
     */
    private fun query(catalogId: Long?, foreignKey: Pair2<CatalogForeignKeyType?, Long?>?): List<Catalog> {
        val result = ArrayList<Catalog>()
        entity.provider.getSqlRegistry().catalogs().queryCatalogs(catalogId, foreignKey)?.use { cursor ->
            while (cursor.moveToNext()) {
                // The id is read first so that a kept catalog skips readCatalog; a row changed in
                // the table shows only after reset.
                val id = cursor.getLongOrZero(0)
                // Known catalogs are kept as they are, so objects already linked to them stay equal.
                result.add(catalogsById.getOrPut(id) { readCatalog(cursor) })
            }
        }
        return result
    }

    /**
     * Columns follow the catalogs table: id, names and texts to 15, bindings 16 and 17, flags 18
     * and 19, price coefficient 20, options 21 to 30, parametric sizes 31 to 41, orders 42 to 54.
     */
    private fun readCatalog(cursor: DbCursor): Catalog {
        // NULL decimals read as zero, and order strings go through safeFromValue.
        fun decimal(i: Int): BigDecimal = cursor.getDecimalOrZero(i)
        fun order(i: Int): SortingOrder = SortingOrder.safeFromValue(cursor.getString(i))
        // Door width max comes from column 40 and min from 41, both set after the constructor.
        val parametric = ParametricConfiguration(
            decimal(31), decimal(32), decimal(33),
            decimal(34), decimal(35), decimal(36),
            decimal(37), decimal(38), decimal(39),
            // The catalog has one set of niche sizes; the optissime setup uses the same ones.
            decimal(31), decimal(32), decimal(33),
            decimal(34), decimal(35), decimal(36),
            decimal(37), decimal(38), decimal(39),
        ).apply { doorWidthMax = decimal(40); doorWidthMin = decimal(41) }
        // The thirteen orders are passed in column order, 42 to 54.
        val sorting = Catalog.Sorting(
            order(42), order(43), order(44), order(45), order(46), order(47), order(48),
            order(49), order(50), order(51), order(52), order(53), order(54),
        )
        // Columns 55 to 68 are the search settings, 69 the measurement system, then the languages.
        return Catalog(
            cursor.getLongOrZero(0),
            cursor.getStringOrEmpty(1),
            cursor.getStringOrEmpty(2),
            cursor.getIntegerOrNull(6)?.toLong(),
            Mode3d.safeFromValue(cursor.getString(5)),
            cursor.getStringOrEmpty(12),
            cursor.getStringOrEmpty(13),
            cursor.getStringOrEmpty(14),
            cursor.getString(15),
            cursor.getLongOrNull(16),
            cursor.getLongOrNull(17),
            cursor.getBoolean(19),
            cursor.getDecimal(20) ?: BigDecimal.ONE,
            parametric,
            sorting,
        ).apply {
            // The translation choice comes from columns 70 and 71, right after the measurement
            // system.
            translationChoice = TranslationChoice(cursor.getString(70), cursor.getString(71))
            // For ScriptController: column 69 holds the measurement system's server value.
            measurementSystem = MeasurementSystem.values().firstOrNull { it.serverValue() == cursor.getString(69) } ?: MeasurementSystem.METRIC
            // For the part choosers: columns 9 and 10 hold the accessories' and shades' photo
            // styles, which fall back to the catalog's own photo style (column 8).
            val photoStyle = PhotoStyle.safeFromValue(cursor.getString(8))
            // When PhotoStyle.from gives null, the style the Catalog was built with stays.
            accessoriesPhotoStyle = PhotoStyle.from(photoStyle, PhotoStyle.safeFromValue(cursor.getString(9))) ?: accessoriesPhotoStyle
            // The shades' style follows the same fallback, from column 10.
            shadesPhotoStyle = PhotoStyle.from(photoStyle, PhotoStyle.safeFromValue(cursor.getString(10))) ?: shadesPhotoStyle
        }
    }

    // Added for the furniture links (w2splash).
    /** The catalog of [id], read when subscribed; empty when the cache holds none. */
    fun getCatalogById(id: Long): Flowable<Catalog> = Maybe.fromCallable<Catalog> { findById(id) }.toFlowable()
}
