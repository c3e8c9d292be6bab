/*
 * Wraps a received configuration in a fresh project, builds a recap view of it and passes that one
 * view to CartRecapHelper.saveItems, which reports through the given onDone and onError callbacks.
 */
package app.cart.recap

import app.lib.core.shared.logic.tasks.Subscriptions
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer
import util.collections.wrap

/** Copy a configuration into a new project and save it to the cart. */
class CartRecapConsumer<T : Any>(
  private val helper: CartRecapHelper,
  private val subscriptions: Subscriptions,
  private val onDone: Action,
  private val onError: Consumer<Throwable>,
) : Consumer<T> {
  override fun accept(t: T) {
    // The item must be a Configuration; any other type throws ClassCastException here, before any
    // save starts.
    val configuration = t as Configuration
    val recapProject = Project()
    val configId = recapProject.addConfiguration(configuration)
    // The id just returned by addConfiguration is looked up, so a null result throws rather than
    // saving nothing.
    val project = recapProject.getConfiguration(configId, false)!!
    val recap = ProjectRecapView.classicUsage(
      project,
      recapProject
    )
    helper.saveItems(
      subscriptions,
      onDone,
      onError,
      recap.wrap<ProjectRecapView>(),
      null,
      false
    )
  }
}
