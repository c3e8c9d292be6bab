/*
 * When given a screen, builds a RouteRequest from the route and the owning scope's settings and
 * lift. The request is enqueued as a QueuedTask on the shared TaskQueue, with no completion
 * handler and with errors sent to SearchErrorCallback.
 */
package app.chooser.controller

import app.platform.routing.Route
import app.platform.routing.request.RouteRequest
import app.platform.tasks.TaskQueue
import app.platform.tasks.queue.QueuedTask

class ShadeLoadScope(
    val parent: ShadeRouteConsumer,
    val request: Route,
) : (ProjectScreen) -> Unit {

    override fun invoke(screen: ProjectScreen) {
        val errorCallback = SearchErrorCallback(this)
        val route = request
        val scope = parent.owner.scope
        val routeRequest = RouteRequest(
            route,
            scope.settings,
            true,
            scope.lift
        )
        val queue = TaskQueue.instance
        QueuedTask(queue.context).let {
            it.request = routeRequest
            it.onComplete = null
            it.onError = errorCallback
            queue.enqueue(it)
        }
    }
}
