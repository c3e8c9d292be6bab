// Stand-in for FancyShowCaseView (me.toptas.fancyshowcase), which no registry here serves: the
// listener that fills a showcase's custom view once inflated.
package me.toptas.fancyshowcase.listener

import android.view.View

/**
 * Receives a showcase's custom view right after it is inflated, to fill it and wire its buttons.
 */
interface OnViewInflateListener {
    fun onViewInflated(view: View)
}
