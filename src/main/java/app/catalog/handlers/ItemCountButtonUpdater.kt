/*
 * Highlights the button for the current item count, read from ITEM_COUNT in the parametric data.
 * defaultDoorCount is used when no ITEM_COUNT is set.
 */
package app.catalog.handlers

import android.widget.Button
import app.search.panel.catalog.CatalogControllerParametric.ParametricData.Integers as ParametricKey
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogParametricItemCountFragment

class ItemCountButtonUpdater @JvmOverloads constructor(private val fragment: CatalogParametricItemCountFragment) : (CatalogParametricItemCountFragment.ItemCountHolder) -> Unit {
  override fun invoke(holder: CatalogParametricItemCountFragment.ItemCountHolder) {
    val count = fragment.controller!!
      .parametric()
      .data()
      .getValue(ParametricKey.ITEM_COUNT) ?: CatalogParametricItemCountFragment.defaultDoorCount

    // With count 3, only the button stored under 3 is activated and every other button is
    // deactivated.
    holder.buttons
      .forEach { (bCount: Int?, button: Button) ->
        button.isActivated = bCount == count
      }
  }
}
