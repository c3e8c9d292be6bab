/*
 * Saves the given project through the accessory store with a null second argument; saveItems maps
 * its saved result through here.
 */
package app.cart.recap

import app.analytics2.AppController
import com.talrerel.quadenix.core.model.objects.runtime.Project
import io.reactivex.rxjava3.functions.Function

/** Save an editable copy of the project. */
object EditableCopySaver : Function<Project, Unit> {
  override fun apply(editableCopy: Project) {
    AppController.getAccessoryStore().saveProjectWithErrors(
      editableCopy,
      null
    )
  }
}
