package app.cart.model

import com.talrerel.quadenix.core.model.objects.runtime.Project

/** The separator closing the rows of [project] in the cart. */
class CartProjectFooterItem(val project: Project) : CartItemModel(CartItemType.PROJECT_FOOTER)
