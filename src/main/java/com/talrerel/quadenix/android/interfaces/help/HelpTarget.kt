package com.talrerel.quadenix.android.interfaces.help

/**
 * A screen part that answers a help request for a screen id (the help button, a tutorial step).
 */
interface HelpTarget {
    /** True when this target handled the help of [screenId]. */
    fun onHelpRequested(screenId: Any?): Boolean
}
