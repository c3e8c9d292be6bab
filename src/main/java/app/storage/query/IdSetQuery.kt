package app.storage.query

import app.data.db.DbCursor

/**
 * Queries rows by name and a set of ids.
 */
interface IdSetQuery {
    /**
     * Finds the rows for [name] whose id is in [ids].
     */
    fun findByNameAndIds(name: String, ids: Set<Long>): DbCursor
}
