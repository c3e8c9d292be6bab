package com.talrerel.quadenix.android.ui.refresh

import com.talrerel.quadenix.core.common.data.refresh.Refreshable

/** Whether a screen reloads for a refresh request. */
object RefreshCheck {
    /**
     * True when [force]d, for a refresh of everything (no [refreshables] named), or when
     * [section] (the screen's own part, null for none) is among [refreshables].
     */
    fun shouldRefresh(section: Refreshable?, force: Boolean, vararg refreshables: Refreshable): Boolean =
        force || refreshables.isEmpty() || (section != null && section in refreshables)
}
