/*
 * An image view built from a context and attribute set, whose size-change and draw callbacks first
 * run the superclass handling.
 */
package com.talrerel.quadenix.android.util.views

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet

class GradientFilterImageView : TalrerelImageView {
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        throw NullPointerException()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        throw NullPointerException()
    }
}
