/*
 * Keeps the local "documents" table of files attached to catalog rows, along with a
 * "documents_temp" copy that holds the previous rows across a sync. fetchRows turns each API
 * record into a batch with zero or one row, and the query methods build SQL with QueryBuilder and
 * return typed cursors whose columns follow DOCUMENT_COLUMNS and COLUMN_TYPES. update copies the
 * table into documents_temp and then empties it. prepareSync then compares that backup with the
 * current rows, so downloaded flags survive for unchanged files and files of changed or vanished
 * rows are deleted. applyFileFilters narrows the download and listing queries by file type and
 * photo fileable types.
 */
package app.database.tables

import app.database.query.ContentValueMaps
import app.database.query.DatabaseCleaner
import app.database.query.QueryBuilder
import app.database.query.QueryBuilder.ComparisonOperator
import app.database.query.TableBatch
import app.database.query.TypedCursor
import app.database.query.TypedValues
import app.database.schema.DocumentTables
import app.cache.manager.CacheManager
import app.data.db.DataLayer
import app.data.db.DbCursor
import app.catalog.tasks.VersionCache
import app.client.shared.core.datalayer.providers.cache.CacheTableListener
import app.documents.cache.DocumentCache
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.api.ApiMode
import com.talrerel.quadenix.core.model.enums.documents.FileType
import com.talrerel.quadenix.core.model.enums.documents.FileableType
import com.talrerel.quadenix.core.model.enums.documents.InternalType
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import app.text.util.CommonUtils
import app.text.util.Pair2
import app.text.util.callback.ProjectCallback
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import java.io.File

class DocumentTable(cacheManager: CacheManager, dataType: DataLayer.DataType) : CacheLoader(cacheManager, dataType), CacheTableListener {

    /**
     * Sets only the ignored flag on the row with this _id and leaves downloaded as it was;
     * queryDownloadable can then skip the row when excludeIgnored is set.
     */
    override fun markIgnored(id: Long) {
        val values = ContentValueMaps()
        values.putBoolean("ignored", true)
        val batches = listOf(TableBatch("documents", listOf(values)))
        contentStore.updateRows(batches, QueryBuilder.equalsLong("documents", "_id", id))
    }

    /**
     * Clears ignored in the same update, so a row marked downloaded never stays ignored.
     */
    override fun markDownloaded(id: Long) {
        val values = ContentValueMaps()
        values.putBoolean("downloaded", true)
        values.putBoolean("ignored", false)
        val batches = listOf(TableBatch("documents", listOf(values)))
        contentStore.updateRows(batches, QueryBuilder.equalsLong("documents", "_id", id))
    }

    /**
     * Sums size over rows that are not yet downloaded, after the shared filters, and returns a
     * single LONG column. Ignored rows still count here, unlike in queryDownloadable with
     * excludeIgnored. SQL SUM yields NULL when no row matches.
     */
    override fun getPendingDownloadSize(fileTypesForDownloadMode: Set<String>, photoFileableTypes: Set<String>): DbCursor {
        val q1 = QueryBuilder(60)
        q1.selectSum("documents", "size")
        q1.fromTables("documents")

        applyFileFilters(q1, fileTypesForDownloadMode, photoFileableTypes)

        q1.whereString("documents", "fileable_type", ComparisonOperator.NOTEQUAL, "photoversion")
        q1.whereBoolean("documents", "downloaded", false)

        return contentStore.queryRows(q1.toString(), TypedCursor.ColumnType.LONG)
    }

    override val linkedTables: List<Pair2<String, String>> get() {
        return emptyList()
    }

    /**
     * Each table is created before the statements that follow it, so documents comes before its
     * four statements and documents_temp before its own.
     */
    override fun create() {
        contentStore.execSQL(DocumentTables.documentsCreate)
        contentStore.execSQL(DocumentTables.documentsFileableQuery)
        contentStore.execSQL(DocumentTables.documentsFileQuery)
        contentStore.execSQL(DocumentTables.documentsDownloadedQuery)
        contentStore.execSQL(DocumentTables.documentsInternalQuery)
        contentStore.execSQL(DocumentTables.DocumentTempTables.documentsTempCreate)
        contentStore.execSQL(DocumentTables.DocumentTempTables.documentsTempQuery)
    }

    /**
     * Each incoming record maps to exactly one batch. The batch is empty when type or
     * fileable_type cannot be parsed, or when the fileable type is "markerset" and
     * isVuforiaDataNeeded is false. Otherwise it holds one row.
     */
    override fun fetchRows(call: ApiCall, content: Flowable<TypedValues>): Flowable<TableBatch> {
        return content.map { document ->
            val values = ContentValueMaps()
            val documentValues = mutableListOf<ContentValueMaps>()
            var url: String? = null
            val fileType: String
            val fileableType: String
            try {
                fileType = FileType.safeFromValue(document.getStringOrNull("type"))
                fileableType = FileableType.safeFromValue(document.getStringOrNull("fileable_type"))
                if (!ModelConfiguration.isVuforiaDataNeeded && fileableType == "markerset") {
                    return@map TableBatch("documents", emptyList())
                }
            } catch (e: IllegalArgumentException) {
                return@map TableBatch("documents", emptyList())
            }
            // A missing fileable_id throws a NullPointerException here, outside the try, and the
            // error propagates through the Flowable.
            val fileableId: Long = document.getLong("fileable_id")!!
            values.putLong("internal_id", document.getLong("id"))
            values.putString("internal_type", InternalType.TALREREL.value())
            var size: Long? = null
            // models of structures and accessories may come in an i3db variant
            if (fileType == "model" && (fileableType == "structure" || fileableType == "accessory")) {
                // The version cache is read only for model files of structures or accessories, and
                // the variant columns are used only when both flags are true.
                val versionData = DataLayer.instance!!.get(DataLayer.DataType.VERSION) as VersionCache
                if (ModelConfiguration.isI3DBEnabled && versionData.version.enableI3dbVersion) {
                    url = document.getStringOrNull("file_url_i3db")
                    size = document.getLong("file_size_i3db")
                }
            }
            // This also covers the variant case when file_url_i3db is null. For example, a
            // structure model with both flags on but no variant URL ends up with file_url and
            // file_size, and the variant size is overwritten.
            if (url == null) {
                url = document.getStringOrNull("file_url")
                size = document.getLong("file_size")
            }
            values.putString("url", url)
            values.putLong("size", size)
            values.putLong("position", document.getLong("position"))
            values.strings.put("file_type", fileType)
            values.putLong("fileable_id", fileableId)
            values.strings.put("fileable_type", fileableType)
            // The directory is derived from file type, fileable type and fileable id, so a row's
            // local location changes if any of the three changes.
            values.putString("directory", DocumentCache.fileSubdirectory(fileType, fileableType, fileableId))
            // New rows always start as not downloaded and not ignored; prepareSync later restores
            // the downloaded flag for unchanged rows whose files still exist.
            values.putBoolean("downloaded", false)
            values.putBoolean("ignored", false)
            // A missing updated_at becomes 0. prepareSync matches rows on this value, so two
            // records both lacking it still count as unchanged.
            values.putLong("last_modification", document.getLongOrZero("updated_at"))
            documentValues.add(values)
            TableBatch("documents", documentValues)
        }
    }

    /**
     * Returns (fileable_id, fileable_type) pairs for anchor or model rows that have at least one
     * other row (different _id) with the same file_type, fileable_type and fileable_id. For
     * example, two "model" rows for structure 7 make (7, "structure") appear in the result.
     */
    override fun getDuplicateFileables(): DbCursor {
        val q1 = QueryBuilder(200)
        q1.selectColumns("m", true, "fileable_id", "fileable_type")
        q1.fromAlias("documents", "m")
        q1.whereIn("m", "file_type", setOf("anchor", "model"))
        val q2 = QueryBuilder(80)
        q2.selectColumns("s", false, "_id")
        q2.fromAlias("documents", "s")
        q2.whereEqualsColumn("s", "file_type", "m", "file_type")
        q2.whereEqualsColumn("s", "fileable_type", "m", "fileable_type")
        q2.whereEqualsColumn("s", "fileable_id", "m", "fileable_id")
        q2.whereColumn("s", "_id", ComparisonOperator.NOTEQUAL, "m", "_id")
        q1.whereExists(q2)
        return contentStore.queryRows(q1.toString(), TypedCursor.ColumnType.LONG, TypedCursor.ColumnType.STRING)
    }

    /**
     * Each non-null argument adds one more condition, and a non-empty fileableIds adds one as
     * well. "photoversion" rows are always excluded. The returned columns follow DOCUMENT_COLUMNS,
     * typed by COLUMN_TYPES.
     */
    override fun queryDocuments(fileTypes: Set<String>, photoFileableTypes: Set<String>, fileableIds: Set<Long>, fileableType: String?, downloaded: Boolean?, internalIds: Set<Long>?, ids: Set<Long>?): DbCursor {
        val q1 = QueryBuilder(100)
        q1.selectColumns("documents", false, *DOCUMENT_COLUMNS)
        q1.fromTables("documents")
        applyFileFilters(q1, fileTypes, photoFileableTypes)
        q1.whereString("documents", "fileable_type", ComparisonOperator.NOTEQUAL, "photoversion")
        // internal_id values are only meaningful together with the internal type that fetchRows
        // writes, so both conditions are added together.
        if (internalIds != null) {
            q1.whereIn("documents", "internal_id", internalIds)
            q1.whereEqualsString("documents", "internal_type", InternalType.TALREREL.value())
        }
        if (ids != null) {
            q1.whereIn("documents", "_id", ids)
        }
        // An empty fileableIds set means no restriction on fileable_id, not "match nothing".
        if (fileableIds.isNotEmpty()) {
            q1.whereIn("documents", "fileable_id", fileableIds)
        }
        if (fileableType != null) {
            q1.whereEqualsString("documents", "fileable_type", fileableType)
        }
        if (downloaded != null) {
            q1.whereBoolean("documents", "downloaded", downloaded)
        }
        return contentStore.queryRows(q1.toString(), *COLUMN_TYPES)
    }

    // Each query selects documents whose owning row no longer exists
    override fun deleteOrphanedDocuments() {
        // Each query left-joins one owner table on _id = fileable_id and keeps rows where the join
        // found nothing, restricted to that table's fileable_type. For example, a "shade" document
        // with fileable_id 12 and no shades row 12 is selected. Fileable types not listed here are
        // never removed by this method.
        val q1 = QueryBuilder(200)
        q1.selectColumns("documents", true, "_id")
        q1.fromTables("documents")
        q1.leftOuterJoin(QueryBuilder.JoinCondition("accessories", "_id", "documents", "fileable_id"))
        q1.whereEquals("accessories", "_id", null)
        q1.whereEqualsString("documents", "fileable_type", "accessory")
        val q2 = QueryBuilder(200)
        q2.selectColumns("documents", true, "_id")
        q2.fromTables("documents")
        q2.leftOuterJoin(QueryBuilder.JoinCondition("assembly_themes", "_id", "documents", "fileable_id"))
        q2.whereEquals("assembly_themes", "_id", null)
        q2.whereEqualsString("documents", "fileable_type", "accessorization::theme")
        val q3 = QueryBuilder(200)
        q3.selectColumns("documents", true, "_id")
        q3.fromTables("documents")
        q3.leftOuterJoin(QueryBuilder.JoinCondition("categories", "_id", "documents", "fileable_id"))
        q3.whereEquals("categories", "_id", null)
        q3.whereEqualsString("documents", "fileable_type", "category")
        val q4 = QueryBuilder(200)
        q4.selectColumns("documents", true, "_id")
        q4.fromTables("documents")
        q4.leftOuterJoin(QueryBuilder.JoinCondition("furnitures", "_id", "documents", "fileable_id"))
        q4.whereEquals("furnitures", "_id", null)
        q4.whereEqualsString("documents", "fileable_type", "furniture")
        val q5 = QueryBuilder(200)
        q5.selectColumns("documents", true, "_id")
        q5.fromTables("documents")
        q5.leftOuterJoin(QueryBuilder.JoinCondition("shades", "_id", "documents", "fileable_id"))
        q5.whereEquals("shades", "_id", null)
        q5.whereEqualsString("documents", "fileable_type", "shade")
        val q6 = QueryBuilder(200)
        q6.selectColumns("documents", true, "_id")
        q6.fromTables("documents")
        q6.leftOuterJoin(QueryBuilder.JoinCondition("structures", "_id", "documents", "fileable_id"))
        q6.whereEquals("structures", "_id", null)
        q6.whereEqualsString("documents", "fileable_type", "structure")
        val q7 = QueryBuilder(200)
        q7.selectColumns("documents", true, "_id")
        q7.fromTables("documents")
        q7.leftOuterJoin(QueryBuilder.JoinCondition("themes", "_id", "documents", "fileable_id"))
        q7.whereEquals("themes", "_id", null)
        q7.whereEqualsString("documents", "fileable_type", "theme")
        DatabaseCleaner.deleteItems(contentStore, "documents", q1, q2, q3, q4, q5, q6, q7)
    }

    /**
     * The ids are matched against internal_id (the ids fetchRows stores from the API), not the
     * local _id. An empty list returns before any query runs.
     */
    override fun getFilesForIds(ids: List<Long>): List<File> {
        if (ids.isEmpty()) {
            return emptyList()
        } else {
            val files = mutableListOf<File>()
            val cursor = queryDocuments(internalIds = ids.toSet())
            cursor.use {
                while (cursor.moveToNext()) {
                    val file = DocumentCache.fileWithoutDownload(DataLayer.instance!!.store().toDocument(cursor))
                    // Rows for which fileWithoutDownload gives no file are skipped, so the result
                    // can be shorter than the number of matching rows.
                    if (file != null) {
                        files.add(file)
                    }
                }
            }
            return files
        }
    }

    override fun queryDownloadable(fileTypesForDownloadMode: Set<String>, photoFileableTypes: Set<String>, excludeIgnored: Boolean): DbCursor {
        // Returns a count of matching rows in a single LONG column, using the same filters as
        // getPendingDownloadSize plus the optional ignored check.
        val q1 = QueryBuilder(50)
        q1.countColumn("documents", "_id", false)
        q1.fromTables("documents")
        applyFileFilters(q1, fileTypesForDownloadMode, photoFileableTypes)
        q1.whereString("documents", "fileable_type", ComparisonOperator.NOTEQUAL, "photoversion")
        q1.whereBoolean("documents", "downloaded", false)
        if (excludeIgnored) {
            q1.whereBoolean("documents", "ignored", false)
        }
        return contentStore.queryRows(q1.toString(), TypedCursor.ColumnType.LONG)
    }

    /**
     * Uses clearTemp = true, so the backup table and DocumentCache are cleared as well; with drop
     * = true both tables are removed and create must run before further use.
     */
    override fun load(drop: Boolean) {
        this.clearTables(drop, true)
    }

    /**
     * Empties only documents, keeping documents_temp and the file cache, so a later prepareSync
     * can still compare against the backup.
     */
    override fun reload() {
        this.clearTables(false, false)
    }

    /**
     * Non-TALREREL rows are always removed first. With forceReload nothing else happens, because
     * the inner check can never be true in that branch.
     */
    override fun update(skipBackup: Boolean, forceReload: Boolean) {
        // Selects every row whose internal_type differs from the value fetchRows writes, and
        // deletes those rows through DatabaseCleaner.
        val q1 = QueryBuilder(100)
        q1.selectColumns("documents", true, "_id")
        q1.fromTables("documents")
        q1.whereString("documents", "internal_type", ComparisonOperator.NOTEQUAL, InternalType.TALREREL.value())
        DatabaseCleaner.deleteItems(contentStore, "documents", q1)
        if (forceReload) {
            if (!forceReload) {
                load(false)
                invalidate()
            }
        } else {
            if (!skipBackup) {
                // The backup is emptied first so the copy does not stack on earlier rows. SELECT *
                // relies on both tables having the same column layout and order.
                contentStore.deleteRows("documents_temp", null)
                contentStore.execSQL("INSERT INTO documents_temp SELECT * FROM documents")
            }
            // Runs after the backup, so the old rows survive only in documents_temp while new rows
            // are fetched.
            this.clearTables(false, false)
        }
    }

    /**
     * drop removes the tables themselves, while otherwise only their rows are deleted. clearTemp
     * also clears DocumentCache and applies the same drop-or-delete choice to documents_temp.
     */
    fun clearTables(drop: Boolean, clearTemp: Boolean) {
        if (drop) {
            contentStore.execSQL("DROP TABLE IF EXISTS " + "documents")
        } else {
            contentStore.deleteRows("documents", null)
        }
        if (clearTemp) {
            DocumentCache.clearCache()
            if (drop) {
                contentStore.execSQL("DROP TABLE IF EXISTS " + "documents_temp")
            } else {
                contentStore.deleteRows("documents_temp", null)
            }
        }
    }

    override fun prepareSync(mode: ApiMode, cacheFlags: Map<CacheManager.CacheType, Boolean>): Completable {
        return Completable.fromAction {
            // The comparison is skipped only when the DOCUMENTS flag is explicitly true; a missing
            // entry counts as false. The catalog reset at the end runs in every case.
            if (cacheFlags[CacheManager.CacheType.DOCUMENTS] != true) {
                // One extra LONG column is appended for documents._id, so it is read at index
                // columnTypes.size - 1, which is 11 with the current eleven columns.
                val columnTypes = arrayOf(*COLUMN_TYPES, TypedCursor.ColumnType.LONG)
                val q1 = QueryBuilder(200)
                q1.selectColumns("documents_temp", false, *DOCUMENT_COLUMNS)
                q1.selectColumns("documents", false, "_id")
                q1.fromTables("documents_temp")
                // backed-up rows match a new row only when its modification date is unchanged
                val join = QueryBuilder.JoinCondition("documents", "internal_id", "documents_temp", "internal_id")
                join.whereEqualsColumn("documents_temp", "last_modification", "documents", "last_modification")
                q1.leftOuterJoin(join)
                val idsToMark = mutableListOf<Long>()
                // Every backup row appears once. currentId is null when no current row has the
                // same internal_id and last_modification. For example, a downloaded backup row
                // with internal_id 5 and last_modification 100 keeps its file if the new row also
                // has 100. If the new row has 120, or there is no new row, the file is deleted.
                val cursor = contentStore.queryRows(q1.toString(), *columnTypes)
                cursor.use {
                    while (cursor.moveToNext()) {
                        val document = DataLayer.instance!!.store().toDocument(cursor)
                        // Rows that were never downloaded have no local file to keep or remove, so
                        // they are passed over.
                        if (document.isDownloaded) {
                            val currentId = cursor.getLongOrNull(columnTypes.size - 1)
                            val file = DocumentCache.fileWithoutDownload(document)
                            if (file != null) {
                                if (currentId == null) {
                                    // A failed delete is only reported and the loop continues; the
                                    // row is not marked in that case.
                                    if (file.exists() && !file.delete()) {
                                        System.err.println("Could not delete ${file.absolutePath}")
                                    }
                                } else if (file.exists()) {
                                    // A match is marked only if the file is still on disk, so a
                                    // file removed outside the table is downloaded again.
                                    idsToMark.add(currentId)
                                }
                            }
                        }
                    }
                }
                val values = ContentValueMaps()
                values.putBoolean("downloaded", true)
                val batches = listOf(TableBatch("documents", listOf(values)))
                // Ids are updated in chunks of at most 700, one update per chunk, so the IN list
                // stays bounded however many ids are collected.
                CommonUtils.partition(idsToMark, 700, ProjectCallback { longs ->
                    contentStore.updateRows(batches, QueryBuilder.inClause("documents", "_id", longs))
                })
            }
            DataLayer.instance!!.catalogs().reset()
        }
    }

    override val tableName: String get() {
        return "documents"
    }

    override fun getTag(): String {
        return "documents"
    }

    override val code: Int get() {
        return 115
    }

    companion object {

        /**
         * Positional pair with COLUMN_TYPES: entry i of each array describes the same column. Both
         * arrays and the extra index in prepareSync must change together.
         */
        val DOCUMENT_COLUMNS: Array<String> = arrayOf(
            "_id", "internal_id", "url", "size", "position", "last_modification",
            "fileable_id", "fileable_type", "file_type", "directory", "downloaded"
        )

        val COLUMN_TYPES: Array<TypedCursor.ColumnType> = arrayOf(
            TypedCursor.ColumnType.LONG,
            TypedCursor.ColumnType.LONG,
            TypedCursor.ColumnType.STRING,
            TypedCursor.ColumnType.LONG,
            TypedCursor.ColumnType.LONG,
            TypedCursor.ColumnType.LONG,
            TypedCursor.ColumnType.LONG,
            TypedCursor.ColumnType.STRING,
            TypedCursor.ColumnType.STRING,
            TypedCursor.ColumnType.STRING,
            TypedCursor.ColumnType.BOOLEAN
        )

        /**
         * Filters on the join are added only when photoFileableTypes is non-empty, and on
         * file_type only when fileTypes is non-empty. With both sets empty the query is left
         * unchanged.
         */
        private fun applyFileFilters(query: QueryBuilder, fileTypes: Set<String>, photoFileableTypes: Set<String>) {
            if (photoFileableTypes.isNotEmpty()) {
                // Inner-joins documents to itself under the alias documents2 on _id, so the join
                // condition below decides which rows of documents remain.
                val join = QueryBuilder.JoinCondition("documents", "documents2", "_id", "documents", "_id")
                // Holds the file_type = "photo" condition and the IN condition on fileable_type;
                // the nested otherGroup carries the file_type != "photo" condition for the
                // remaining rows.
                val photoGroup = QueryBuilder.ConditionGroup(false)
                photoGroup.addStringCondition("documents2", "file_type", ComparisonOperator.EQUAL, "photo")
                val inConditions = photoGroup.inConditionTarget
                val operator = ComparisonOperator.EQUAL
                val builder = StringBuilder(16)
                builder.append("documents2")
                builder.append(".")
                builder.append("fileable_type")
                // The IN target needs the qualified column name, here "documents2.fileable_type",
                // built by hand rather than through a QueryBuilder helper.
                val column = builder.toString()
                inConditions.add(Pair2(operator, Pair2(column, photoFileableTypes)))
                val otherGroup = QueryBuilder.ConditionGroup(false)
                otherGroup.addStringCondition("documents2", "file_type", ComparisonOperator.NOTEQUAL, "photo")
                photoGroup.subGroups.add(otherGroup)
                join.groupConditions.add(photoGroup)
                query.innerJoin(join)
            }
            if (fileTypes.isNotEmpty()) {
                query.whereIn("documents", "file_type", fileTypes)
            }
        }

    }
}
