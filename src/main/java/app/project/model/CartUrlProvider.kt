/*
 * Any missing step ends in null: no data layer, no current catalog or no cursor. Only the first
 * row counts, use closes the cursor even when reading fails, and a null or empty address also
 * gives null.
 */
package app.project.model

import app.data.db.DataLayer

/**
 * The price store: finds the web cart address of the catalog the app shows, from the catalog's
 * configuration row (catalog_configurations.cart_url) in the catalog cache.
 */
class CartUrlProvider : ProjectTypes {

    /**
     * The cart address, or null when no catalog is downloaded or it has none.
     */
    fun findCartUrl(): String? {
        val dataLayer = DataLayer.instance ?: return null
        val catalog = dataLayer.catalogs().getCatalog(false) ?: return null
        // The query selects currency then cart_url.
        return dataLayer.provider.getSqlRegistry().catalogs()
            .selectConfigurationsByCatalog(catalog.id)
            ?.use { cursor -> if (cursor.moveToNext()) cursor.getString(1)?.takeIf { it.isNotEmpty() } else null }
    }
}
