/*
 * Declares what every cache table implementation provides: creating its table, turning API results
 * into row batches, preparing downloads and syncs as Completables, invalidating itself, and naming
 * its linked tables and files by id.
 */
package app.cache.manager

import app.cache.manager.CacheManager.CacheType
import app.database.query.TableBatch
import app.database.query.TypedValues
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.enums.api.ApiMode
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import java.io.File

internal interface CacheStore {
    val tableName: String
    fun create()
    fun fetchRows(apiCall: ApiCall, database: Flowable<TypedValues>): Flowable<TableBatch>
    fun prepareDownloads(isMobile: ApiMode, isMetadataModified: Boolean, refreshDates: Map<CacheType, Boolean>): Completable
    fun prepareSync(isMobile: ApiMode, refreshDates: Map<CacheType, Boolean>): Completable
    fun invalidate()
    /**
     * Pairs of table name first and the column holding the linked id second, as LinkedRowCounter
     * reads them when deleting.
     */
    val linkedTables: List<Pair2<String, String>>
    fun getFilesForIds(ids: List<Long>): List<File>
}
