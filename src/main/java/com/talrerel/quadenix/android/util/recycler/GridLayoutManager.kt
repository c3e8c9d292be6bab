package com.talrerel.quadenix.android.util.recycler

import android.content.Context

/**
 * The grid layout of the app's lists. RecyclerSetup tells a grid by this type and gives its
 * fixed view types (headers, footers) a whole row.
 */
class GridLayoutManager(context: Context, spanCount: Int, orientation: Int, reverseLayout: Boolean) :
    androidx.recyclerview.widget.GridLayoutManager(context, spanCount, orientation, reverseLayout)
