package app.catalog.tasks

import app.configuration.bridge.LoadOptions
import com.talrerel.quadenix.core.model.objects.server.Furniture

/** Once the list is fetched, asks for the rest of its data. */
internal class FurnitureListHandler(private val owner: FurnitureLoader) :
    (MutableList<Furniture>) -> Unit {
  /**
   * Fills in every detail, since ALL is passed, for the list it is handed.
   */
  override fun invoke(furniture: MutableList<Furniture>) {
    owner.fillDetails(furniture, LoadOptions.ALL)
  }
}
