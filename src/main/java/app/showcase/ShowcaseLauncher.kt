/*
 * Defers the showcase until invoked; each call builds and shows a new ShowcaseDisplay from the
 * stored arguments.
 */
package app.showcase

import android.app.Activity
import android.view.View

class ShowcaseLauncher(
    private val activity: Activity,
    private val anchorView: View?,
    private val highlightViewId: Int,
    private val titleId: Int,
    private val message: String
) : () -> Unit {
    override fun invoke() {
        ShowcaseDisplay(activity, anchorView, highlightViewId, titleId, message)
    }
}
