/*
 * Takes a furniture list and asks the fragment's controller to visualize only its first entry,
 * passing true; an empty list or a null controller does nothing.
 */
package app.catalog.handlers

import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogParametricItemCountOptissimeFragment
import com.talrerel.quadenix.core.model.objects.server.Furniture
import io.reactivex.rxjava3.functions.Consumer

class FurnitureListConsumer @JvmOverloads constructor(private val holder: CatalogParametricItemCountOptissimeFragment) : Consumer<List<Furniture>> {
  override fun accept(furnitures: List<Furniture>) {
    furnitures
      .firstOrNull()
      ?.let {
        holder.controller?.visualizeFurniture(it, true)
      }
  }
}
