/*
 * Handles a tap on an item count button. It writes the button's count into the parametric data
 * under ITEM_COUNT, records it as defaultDoorCount, then refreshes which button is activated.
 */
package app.catalog.handlers

import android.view.View
import app.search.panel.catalog.CatalogControllerParametric.ParametricData.Integers as ParametricKey
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogParametricItemCountFragment

class ItemCountButtonClick @JvmOverloads constructor(private val creator: ItemCountButtonCreator): View.OnClickListener {
  override fun onClick(view: View) {
    creator.fragment.controller!!
      .parametric()
      .data()
      .putValue(ParametricKey.ITEM_COUNT, creator.count)
    CatalogParametricItemCountFragment.defaultDoorCount = creator.count
    creator.fragment.let { fragment: CatalogParametricItemCountFragment ->
      fragment.runOnView(ItemCountButtonUpdater(fragment))
    }
  }
}
