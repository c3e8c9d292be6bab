/*
 * Declares reads of languages by a set of ids, and of one catalog's language links.
 */
package app.client.shared.core.datalayer.providers.cache

import app.data.db.DbCursor

/**
 * Queries on the cached languages.
 */
interface LangProvider {
    fun getLangsByIds(langIds: Set<Long>): DbCursor
    fun getCatalogLangLinks(catalogId: Long): DbCursor
}
