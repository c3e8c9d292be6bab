package com.talrerel.quadenix.android.util.recycler

import android.content.Context

/**
 * The linear layout of the app's lists.
 */
open class LinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    androidx.recyclerview.widget.LinearLayoutManager(context, orientation, reverseLayout)
