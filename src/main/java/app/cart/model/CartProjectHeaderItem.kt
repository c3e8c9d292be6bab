package app.cart.model

import com.talrerel.quadenix.core.model.objects.runtime.Project

/** The separator opening the rows of [project] in the cart. */
class CartProjectHeaderItem(val project: Project) : CartItemModel(CartItemType.PROJECT_HEADER)
