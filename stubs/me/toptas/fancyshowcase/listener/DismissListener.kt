// Stand-in for FancyShowCaseView (me.toptas.fancyshowcase), which no registry here serves: the
// listener told when a showcase is dismissed or skipped.
package me.toptas.fancyshowcase.listener

/**
 * Told when a showcase is dismissed, or skipped without being shown.
 */
interface DismissListener {
    fun onDismiss(id: String?)

    /**
     * Never called by this showcase, which has no show-once id; the library calls it when a
     * showcase with such an id was already shown before.
     */
    fun onSkipped(id: String?)
}
