/*
 * A TextureView whose measured size follows the ratio given to setAspectRatio. Until both ratio
 * parts are nonzero, it takes the size its parent offers.
 */
package com.talrerel.quadenix.android.util.views

import android.content.Context
import android.view.TextureView
import android.view.View

/**
 * A [TextureView] that can be adjusted to a specified aspect ratio.
 */
class AutoFitTextureView : TextureView {
    constructor(context: Context) : super(context)

    private var ratioWidth = 0
    private var ratioHeight = 0

    /**
     * Specifies the source aspect ratio - For example: 4:3 or 16:9
     */
    fun setAspectRatio(width: Int, height: Int) {
        if (width < 0 || height < 0) throw IllegalArgumentException("Size cannot be negative.")
        ratioWidth = width
        ratioHeight = height
        requestLayout()
    }

    @Suppress("Deprecation")
    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        val height = View.MeasureSpec.getSize(heightMeasureSpec)
        if (ratioWidth == 0 || ratioHeight == 0) {
            setMeasuredDimension(width, height)
        } else {
            // If the offered width is below what the height needs, the width shrinks to
            // height*ratio. Otherwise the width is kept and the height becomes
            // width*ratioHeight/ratioWidth, which can exceed the offer. For example, 4:3 with
            // 1000x600 offered gives 1000x750, and the integer division truncates.
            if (width < height * ratioWidth / ratioHeight) {
                setMeasuredDimension(height * ratioWidth / ratioHeight, height)
            } else {
                setMeasuredDimension(width, width * ratioHeight / ratioWidth)
            }
        }
    }

    // For _CameraFragmentBase: its layout (fragment_camera) inflates the view.
    constructor(context: Context, attrs: android.util.AttributeSet?) : super(context, attrs)
}
