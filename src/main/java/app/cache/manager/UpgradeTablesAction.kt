/*
 * Resets cache tables, either after a schema upgrade or for one cache type, and then clears cache
 * bookkeeping. On upgrade, each cache is either loaded and invalidated or, when old data may be
 * reused and the previous version is recent enough, has its tag kept; refresh_dates rows for
 * tables that are not kept are deleted. Without upgrade, a single cache is reloaded and
 * invalidated, and the refresh dates of its table and its linked tables are removed. Both paths
 * end by clearing the cached state and then dropping or emptying cache_state and TempRawData.
 */
package app.cache.manager

import app.cache.manager.CacheManager.CacheType
import app.database.query.QueryBuilder
import app.data.db.DataLayer
import app.configuration.accessory.PreferencesData
import kotlin.math.max

internal class UpgradeTablesAction(
    val database: CacheManager,
    val isUpgrade: Boolean,
    val keepData: Boolean,
    val version: Int,
    val table: CacheType?
) : () -> Unit {
    override fun invoke() {
        if (isUpgrade) {
            val toKeep = ArrayList<String>()
            for (cacheType in CacheType.values()) {
                val cache = database.getCache(cacheType)
                // a cache is kept only if the previous version is at least 96 and at least its own version code
                if (!database.canUseCachedJson(keepData) ||
                        max(96, cache.code) > version) {
                    cache.load(keepData)
                    cache.invalidate()
                } else {
                    toKeep.add(
                            cache.getTag() ?: throw IllegalStateException(
                                    "$cacheType specifies that it must be kept on upgrade," +
                                            " but did not give a table to keep"
                            )
                    )
                }
            }
            if (toKeep.isNotEmpty()) {
                // refresh_dates.table_name NOT IN(<kept tables>)
                val builder = StringBuilder(toKeep.size * 3)
                builder.append("refresh_dates").append(".").append("table_name")
                builder.append(" NOT IN(")
                QueryBuilder.appendValues(builder, toKeep)
                database.getDatabase().deleteRows("refresh_dates", builder.append(")").toString())
            } else {
                val reset: Boolean
                // When nothing is kept, keepData with a version below 96 drops the whole table;
                // otherwise only its rows are deleted.
                reset = keepData && 96 > version
                if (reset) {
                    database.getDatabase().execSQL("DROP TABLE IF EXISTS refresh_dates")
                } else {
                    database.getDatabase().deleteRows("refresh_dates", null)
                }
            }
            // Discarding data also clears the selected secondary user preference;
            // DataLayer.instance must be non-null at this point.
            if (!keepData) {
                (DataLayer.instance!!.get(DataLayer.DataType.PREFERENCES) as PreferencesData)
                        .put(PreferencesData.Key.SELECTED_SECONDARY_USER_ID, null)
            }
        } else {
            // A null table skips straight to the shared cleanup below.
            if (table != null) {
                val cacheManager = database.getCache(table)
                cacheManager.reload()
                cacheManager.invalidate()
                val tables = mutableListOf(cacheManager.tableName)
                for (linkedTable in cacheManager.linkedTables) {
                    tables.add(linkedTable.first)
                }
                database.getDatabase().deleteRows("refresh_dates",
                        QueryBuilder.inClause("refresh_dates", "table_name", tables))
            }
        }
        // Clearing the holder makes the next CurrentStateHolder.get read cache_state again.
        CurrentStateHolder.currentState = null
        // With keepData the tables are dropped rather than emptied, so later queries depend on
        // them being created again.
        if (keepData) {
            database.getDatabase().execSQL("DROP TABLE IF EXISTS cache_state")
        } else {
            database.getDatabase().deleteRows("cache_state", null)
        }
        if (keepData) {
            database.getDatabase().execSQL("DROP TABLE IF EXISTS TempRawData")
        } else {
            database.getDatabase().deleteRows("TempRawData", null)
        }
    }
}
