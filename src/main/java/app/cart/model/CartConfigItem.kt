package app.cart.model

import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView

/** A line of the cart: one configuration of a project, with its quantity ([config]). */
class CartConfigItem(val config: ProjectRecapView) : CartItemModel(CartItemType.CONFIG)
