package app.showcase.listener

import com.talrerel.quadenix.core.model.objects.server.Catalog

/** Hears the clicks on the catalogs of a catalog list (CatalogAdapter). */
interface CatalogClickListener {
    /** [catalog], shown at [position] in the list, was clicked. */
    fun onCatalogClick(catalog: Catalog, position: Int)
}
