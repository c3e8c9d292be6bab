package com.talrerel.quadenix.android.util.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.Toolbar
import app.support.ViewUtils
import app.showcase.TintableView

class TalrerelToolbar(context: Context, attrs: AttributeSet) : Toolbar(context, attrs),
  TintableView {
  // Declared before init, so that the tint init reads from the layout is not reset to null.
  private var backgroundTint: ColorStateList? = null

  init {
    ViewUtils.applyCommonAttributes(this, attrs)
  }

  /**
   * This view never reports a match for tint attributes.
   */
  override fun matchesAttributes(attrs: AttributeSet?): Boolean {
    return false
  }

  override fun setBackground(background: Drawable?) {
    super.setBackground(ViewUtils.tintedDrawable(background, backgroundTint, false))
  }

  override fun setBackgroundTint(tint: ColorStateList?) {
    backgroundTint = tint
    // Unlike the text view, the background is reapplied even when the tint is null, which clears a
    // previous tint.
    ViewUtils.refreshBackground(this, background)
  }

  override fun setDrawableTint(tint: ColorStateList?) {
    // Do nothing
  }

  override fun setTopColor(tint: ColorStateList?) {
    // Do nothing
  }
}
