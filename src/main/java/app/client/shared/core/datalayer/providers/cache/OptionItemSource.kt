/*
 * Declares one read of option items by link type, narrowed by references and by categories given
 * as text.
 */
package app.client.shared.core.datalayer.providers.cache

import app.catalog.tasks.options.OptionLinkType
import app.data.db.DbCursor

/**
 * Queries on the cached option items.
 */
interface OptionItemSource {
    fun queryOptionItems(linkType: OptionLinkType, references: Collection<String>, categories: Collection<String>): DbCursor
}
