/*
 * A function object, so it can be passed wherever a () -> Unit is expected, such as
 * ViewUtils.whenLaidOut.
 */
package com.talrerel.quadenix.android.util

import app.showcase.LazyContent

/**
 * Runs [action] once a fragment's view is laid out, only if its content still exists then: the
 * view may have been destroyed between the request and the layout pass.
 */
class OnLayoutListener(private val viewState: LazyContent<*>, private val action: () -> Unit) : () -> Unit {
    override fun invoke() {
        if (viewState.initialized) action()
    }
}
