/*
 * Decides whether the furniture search is offered for a catalog by checking, through the data
 * layer's furniture loader, that the catalog's cached field list is not empty.
 */
package app.data.db

import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.data.db.loaders.FurnitureFieldsFetcher

/**
 * Which catalogs offer the furniture search: the search filters on a catalog's furniture fields,
 * so a catalog without any has nothing to search on.
 */
class SearchSettings(private val dataLayer: DataLayer) {

    /**
     * Whether [catalog] can be searched; with no catalog (the list of catalogs) the search first
     * asks for one, so it is offered.
     */
    fun isSearchEnabled(catalog: Catalog?): Boolean {
        if (catalog == null) return true
        // The same cached lookup the catalog's search is built from.
        val loader = dataLayer.furnitures()
        // Looked up in the loader's field cache by catalog id, with a fetcher for this catalog; a
        // single field is enough to enable the search.
        return loader.furnitureFieldsCache.getOrCreate(catalog.id, FurnitureFieldsFetcher(loader, catalog)).all().isNotEmpty()
    }
}
