/*
 * Declares the user infos read, along with the sync table name and index that go with it.
 */
package app.client.shared.core.datalayer.providers.cache

import app.data.db.DbCursor

/**
 * The cached user infos.
 */
interface UserInfosSource {
    fun queryUserInfos(): DbCursor
    fun getSyncTableName(): String
    fun getSyncIndex(): Int
}
