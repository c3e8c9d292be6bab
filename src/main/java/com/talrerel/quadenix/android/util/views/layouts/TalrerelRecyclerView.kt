package com.talrerel.quadenix.android.util.views.layouts

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * The recycler view of the app's layouts; RecyclerSetup sets it up.
 */
class TalrerelRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs)
