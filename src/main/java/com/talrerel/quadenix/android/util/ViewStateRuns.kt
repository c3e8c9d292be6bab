/*
 * Two helpers that act on a fragment's views only while its LazyContent reports them initialized.
 */
package com.talrerel.quadenix.android.util

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.showcase.LazyContent
import app.support.ViewUtils

/**
 * Runs [action] once [view] is laid out, and only if the fragment's [viewState] still holds its
 * views by then (a destroyed view skips it).
 */
fun runAfterLayout(viewState: LazyContent<*>, view: View, action: () -> Unit) {
    // The check runs inside OnLayoutListener at layout time, not now, so a view destroyed in
    // between is skipped.
    ViewUtils.whenLaidOut(view, OnLayoutListener(viewState, action))
}

/**
 * Scrolls [recycler] to [position] while the fragment's [viewState] holds its views.
 */
fun scrollToPositionIfAttached(viewState: LazyContent<*>, recycler: RecyclerView, position: Int) {
    // Checked at call time, so a request made after the views are gone does nothing.
    if (viewState.initialized) recycler.scrollToPosition(position)
}
