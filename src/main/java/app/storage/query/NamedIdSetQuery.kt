/*
 * Declares one lookup that takes a name and a set of ids and returns a DbCursor.
 */
package app.storage.query

import app.data.db.DbCursor

interface NamedIdSetQuery {
    fun findByNamedIds(name: String, ids: Set<Long>): DbCursor
}
