/*
 * Collapses or expands the depth field of the dimensions form. Collapsing disables its layout and
 * animates its view with COLLAPSE_HEIGHT, while expanding enables the layout and uses
 * EXPAND_HEIGHT.
 */
package app.catalog.handlers

import android.view.View
import app.search.panel.catalog.CatalogControllerParametric.ParametricData.BigDecimals as ParametricDimension
import app.support.AnimationMode
import app.support.AnimationType
import app.support.ViewAnimator
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogParametricDimensionsFragment

class ParametricDepthToggle @JvmOverloads constructor(private val collapse: Boolean, private val listener: AnimationMode) : (CatalogParametricDimensionsFragment.DimensionsViewHolder) -> Unit {
  override fun invoke(holder: CatalogParametricDimensionsFragment.DimensionsViewHolder) {
    // Nothing happens when fieldsByKey has no DEPTH entry.
    holder.fieldsByKey[ParametricDimension.DEPTH]?.let { field: CatalogParametricDimensionsFragment.DimensionField ->
      field.layout.isEnabled = !collapse
      field.view.let { View: View ->
        ViewAnimator(
          View, if (collapse
          ) AnimationType.COLLAPSE_HEIGHT
          else AnimationType.EXPAND_HEIGHT,
          null
        ).apply {
          // The given AnimationMode is applied before the animation starts, which may happen after
          // a delay.
          setAnimMode(listener)
          startWithOptionalDelay()
        }
      }
    }
  }
}
