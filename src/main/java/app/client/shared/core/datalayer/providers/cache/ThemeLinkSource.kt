/*
 * Declares the read of links for several themes, where ThemeLinkRequestType chooses how much of
 * each link comes back, and a delete of orphan links.
 */
package app.client.shared.core.datalayer.providers.cache

import app.data.db.DbCursor

/**
 * Queries on the cached links between themes, zones and shades.
 */
interface ThemeLinkSource {
    fun queryThemeLinks(themeIds: Collection<Long>, requestType: ThemeLinkSource.ThemeLinkRequestType): DbCursor
    fun deleteOrphanLinks()

    /**
     * How much of each link a query reads.
     */
    enum class ThemeLinkRequestType {
        FULL_INFO,
        SHADE_ID_ONLY,
        SHADE_IDS_ONLY
    }
}
