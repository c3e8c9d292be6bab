package app.main.core.logic.application.stores.style

import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.quadenix.core.model.objects.runtime.views.project.RecapViewsByProject

/**
 * The application-wide style store, made once by `AppController`.
 */
class StyleStore : StyleActions {

    // For app/cart/recap/CartRecapHelper.kt.
    /** The recap lines grouped by their project, in the order the projects first appear: the cart saves a project's lines together. */
    fun toCartItems(views: List<ProjectRecapView>): List<RecapViewsByProject> =
        views.groupBy { it.project() }.map { (project, items) -> RecapViewsByProject(project, items) }
}
