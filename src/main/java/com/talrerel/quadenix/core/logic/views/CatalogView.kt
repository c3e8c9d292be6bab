/*
 * ViewBridge.showCategory calls openCatalog with the configuration the host reported and with a
 * category that is never null.
 */
package com.talrerel.quadenix.core.logic.views

import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.Category

/**
 * A screen that opens the catalog over the configurator: to add, to replace a furniture, or to
 * show a datasheet.
 */
interface CatalogView {
    /** Opens the catalog at [category], on the collection of [configWithCollection] if any. */
    fun openCatalog(configWithCollection: Configuration?, category: Category)
    fun closeCatalog()
    /**
     * The replacement catalog and the datasheet each have their own open and close calls, taking
     * the configuration concerned.
     */
    fun openReplacementCatalog(toReplace: Configuration)
    fun closeReplacementCatalog()
    fun openDatasheet(configuration: Configuration)
    fun closeDatasheet()
    fun showCatalogTags()
}
