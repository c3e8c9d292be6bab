/*
 * Declares the read of options for a set of option item ids.
 */
package app.client.shared.core.datalayer.providers.cache

import app.data.db.DbCursor

/**
 * Queries on the cached options.
 */
interface OptionSource {
    fun queryByOptionItemIds(optionItemIds: Collection<Long>): DbCursor
}
