/*
 * Stores a single row of metadata about the logged-in user and takes part in the cache download
 * and sync steps. fetchRows builds that row from the user map in the response, plus the language,
 * autologin credential and preview flag held by Model. queryUserInfos reads four of its columns
 * back. prepareDownloads resets the stored cache state and pushes update flags to every cache,
 * while prepareSync reloads the user info cache from the data layer.
 */
package app.database.tables

import app.data.db.DataLayer
import app.data.db.DataLayer.DataType
import app.data.db.DbCursor
import app.client.shared.core.datalayer.providers.cache.UserInfosSource
import app.catalog.tasks.UserInfoCache
import app.core.ComponentAccess
import app.database.query.ContentValueMaps
import app.database.query.QueryBuilder
import app.database.query.TableBatch
import app.database.query.TypedCursor
import app.database.query.TypedValues
import app.cache.manager.CacheManager
import app.cache.manager.CacheManager.CacheType
import app.cache.manager.CurrentStateHolder
import app.text.util.Pair2
import app.util.ResourceHelper
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.api.ApiMode
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Function

/**
 * Features metadata on current logged in user.
 */
class UserInfosTable(manager: CacheManager, type: DataType?) : CacheLoader(manager, type),
    UserInfosSource {

    override val tableName: String get() {
        return "user_infos"
    }

    override val linkedTables: List<Pair2<String, String>> get() {
        return emptyList()
    }

    override fun queryUserInfos(): DbCursor {
        val qb = QueryBuilder(40)
        qb.selectColumns("user_infos", false, "server_id", "autolog_email", "language", "is_preview_mode")
        qb.fromTables("user_infos")
        // Column types follow the selection order: server_id as LONG, autolog_email and language
        // as STRING, is_preview_mode as BOOLEAN.
        return contentStore.queryRows(
            qb.toString(),
            TypedCursor.ColumnType.LONG,
            TypedCursor.ColumnType.STRING,
            TypedCursor.ColumnType.STRING,
            TypedCursor.ColumnType.BOOLEAN
        )
    }

    override fun create() {
        // execSQL is used here to execute the CREATE TABLE statement.
        contentStore.execSQL("CREATE TABLE user_infos (_id INTEGER PRIMARY KEY," +
                "server_id INTEGER," +
                "autolog_email TEXT," +
                "language TEXT," +
                "is_preview_mode BOOLEAN " +
                ")")
    }

    override fun fetchRows(
        call: ApiCall,
        content: Flowable<TypedValues>
    ): Flowable<TableBatch> {
        return content.map(UserInfoRowMapper)
    }

    /**
     * With dropFirst the table is removed; otherwise its rows are deleted and the schema stays.
     */
    override fun load(dropFirst: Boolean) {
        if (dropFirst) {
            ResourceHelper.execSQL("DROP TABLE IF EXISTS ", "user_infos", contentStore)
        } else {
            contentStore.deleteRows("user_infos", null)
        }
    }

    override fun prepareDownloads(
        apiMode: ApiMode,
        forceUpdate: Boolean,
        cachesToUpdate: Map<CacheType, Boolean>
    ): Completable {
        // fromAction defers the reset until the returned Completable is subscribed, and runs it
        // again on each subscription.
        return Completable.fromAction(
            CacheStateReset(
                this,
                forceUpdate,
                cachesToUpdate
            )
        )
    }

    override fun prepareSync(apiMode: ApiMode, cachesToUpdate: Map<CacheType, Boolean>): Completable {
        // As with prepareDownloads, the reload runs only when the Completable is subscribed.
        return Completable.fromAction(UserInfoCompletable)
    }

    override fun getSyncTableName(): String {
        return "user_infos"
    }

    override fun getSyncIndex(): Int {
        return 112
    }

    /**
     * Clears the stored cache state, then updates every cache with its requested flag.
     */
    private class CacheStateReset(
        private val table: UserInfosTable, private val force: Boolean,
        private val states: Map<CacheType, Boolean>
    ) : Action {

        override fun run() {
            // The reset runs inside the block handed to table.post rather than directly in run.
            table.post {
                val db = table.contentStore
                // The in-memory state and the cache_state rows are cleared together, so neither
                // keeps the previous state.
                CurrentStateHolder.currentState = null
                db.deleteRows("cache_state", null)
                for (type in CacheType.values()) {
                    // A cache type missing from states counts as false, because only an explicit
                    // true passes the comparison. Every CacheType is visited, this table's own
                    // type included.
                    ComponentAccess.instance!!.store.getCache(type).update(force, states[type] == true)
                }
            }
        }
    }

    private object UserInfoRowMapper : Function<TypedValues, TableBatch> {
        override fun apply(v1: TypedValues): TableBatch {
            val values = ContentValueMaps()
            // The user fields sit in a nested user map of the record, which is wrapped in its own
            // TypedValues.
            val user = TypedValues(
                v1.getMap("user"),
                false
            )
            // The fixed _id of 1 keeps the table to a single user row.
            values.putLong("_id", 1)
            values.putLong("server_id", user.getLong("id"))
            values.putString(
                "autolog_email",
                Model.instance().text(Strings.CREDENTIALS_AUTOLOG)
                    .takeUnless { it.isNullOrBlank() }
            )
            values.putString("language", Model.instance().text(Strings.LANGUAGE_CODE))
            values.putBoolean(
                "is_preview_mode",
                Model.controller().isPreviewModeEnabled
            )
            return TableBatch("user_infos", listOf(values))
        }
    }

    private object UserInfoCompletable : Action {

        override fun run() {
            val userInfos = DataLayer.instance!!.get(DataType.USER_INFOS) as UserInfoCache
            // The cache loads the user info and stores it back on itself through setUserInfo.
            userInfos.setUserInfo(userInfos.loadUserInfo())
        }
    }
}
