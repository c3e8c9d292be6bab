/*
 * Adds one numbered button to the item count grid. The button gets its count as text and a click
 * handler that reads fragment and count back from this creator. It is registered in holder.buttons
 * under its count so the updater can find it.
 */
package app.catalog.handlers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.gridlayout.widget.GridLayout
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogParametricItemCountFragment
import com.talrerel.quadenix.android.optimumvariance.R

class ItemCountButtonCreator @JvmOverloads constructor(
  val fragment: CatalogParametricItemCountFragment,
  val inflater: LayoutInflater,
  val count: Int
) : (CatalogParametricItemCountFragment.ItemCountHolder) -> Unit {
  override fun invoke(holder: CatalogParametricItemCountFragment.ItemCountHolder) {
    val button: View = inflater.inflate(R.layout.item_parametric_itemcount_button, holder.grid(), false)
    button.findViewById<Button>(R.id.item_parametric_itemcount_button).let { buttonView: Button ->
      buttonView.text = "" + count
      buttonView.setOnClickListener(ItemCountButtonClick(this))
      // UNDEFINED specs let GridLayout put each button in the next free cell, sized to its
      // content, with gravity cleared.
      holder.grid().addView(button, GridLayout.LayoutParams(button.layoutParams).apply {
        height      = ViewGroup.LayoutParams.WRAP_CONTENT
        width       = ViewGroup.LayoutParams.WRAP_CONTENT
        columnSpec  = GridLayout.spec(GridLayout.UNDEFINED)
        rowSpec     = GridLayout.spec(GridLayout.UNDEFINED)
        setGravity(0)
      })
      holder.buttons[count] = buttonView
    }
  }
}
