/*
 * A PROJECT row that wraps the Project it summarizes, read through project(), with the product
 * count and optional price subtitle it displays.
 */
package app.cart.model

import com.talrerel.quadenix.core.model.objects.runtime.Project

/**
 * The summary row of a project that has several lines in the cart: its [productCount] products
 * and [subtitle], their formatted price (null when prices are not shown).
 */
class CartItemProject(
    private val project: Project,
    val productCount: Int,
    val subtitle: String?
) : CartItemModel(CartItemType.PROJECT) {
    fun project(): Project = project
}
