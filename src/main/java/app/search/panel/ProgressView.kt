/*
 * Lets a controller switch a view's progress indicator, its refreshing state and its error
 * display.
 */
package app.search.panel

/** A view of a screen that shows its loading and its errors (the recap's fragments). */
interface ProgressView {
    fun showProgress()

    fun hideProgress()

    fun setRefreshing(refreshing: Boolean)

    fun showError()
}
