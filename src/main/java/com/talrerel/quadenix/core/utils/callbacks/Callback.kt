package com.talrerel.quadenix.core.utils.callbacks

/** An action without argument or result, run when something the caller waits for happens. */
fun interface Callback {
    /** Runs the action. */
    fun call()
}
