package com.talrerel.quadenix.android.interfaces.controllers.datasheet

import com.talrerel.quadenix.core.common.data.refresh.Refreshable

/** A datasheet screen, told when its furniture's configuration is loaded and when data it shows changed. */
interface DatasheetListener {
    /** The configuration is loaded (or was already): rebuild the tabs from the album's state. */
    fun refreshDatasheet()

    /** Data the datasheet shows changed, e.g. [Refreshable.BOOKMARKS] for its bookmark star. */
    fun onRefreshed(vararg refreshables: Refreshable?)
}
