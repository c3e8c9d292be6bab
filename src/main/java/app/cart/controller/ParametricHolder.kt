package app.cart.controller

import app.search.panel.catalog.CatalogControllerParametric

/**
 * Holds a catalog screen's parametric values; [controller] is the screen while it is bound, whose
 * keys prefix the values saved in a bundle.
 */
class ParametricHolder : CatalogControllerParametric {
    override val data: CatalogControllerParametric.ParametricData = CatalogControllerParametric.ParametricData()

    var controller: BaseNavigation<*, *>? = null
}
