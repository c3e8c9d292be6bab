/*
 * Lists a theme's assembly links as a cursor and deletes unlinked links.
 */
package app.client.shared.core.datalayer.providers.cache

import app.data.db.DbCursor

/**
 * Queries on the cached assembly theme links.
 */
interface AssemblyThemeLinkGateway {
    fun selectLinksByTheme(themeId: Long): DbCursor
    fun deleteUnlinkedLinks()
}
