/*
 * The views list is mutable because a taker removes what it reuses, as with the pool
 * InputFactory.createInput draws from.
 */
package app.search.panel

import android.view.View

/**
 * A pool of input views shared by the search panels of a screen: a panel takes its inputs from
 * [views] when it builds its fields and hands them back through [registerView] when it clears them.
 */
interface ViewRegistry {
    val views: MutableList<View>

    fun registerView(view: View)
}
