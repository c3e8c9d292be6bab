/*
 * Gives the configurator's controller a started flag and two keyed registries, one for Rx
 * subscriptions and one for coroutine jobs. KeyedJobs launches every job in one scope built on a
 * SupervisorJob, so a failing job does not cancel the others. It tracks each job under a key, and
 * a new launch under a key cancels the job held there first. Its synchronized methods guard the
 * key map against concurrent callers.
 */
package app.chooser

import app.lib.core.shared.logic.tasks.Subscriptions as SubscriptionHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Base of the configurator's controller: whether it is started, and the Rx subscriptions and
 * coroutine jobs it runs, each under a key so that a newer one replaces the one under that key.
 */
abstract class BaseConfiguratorController {

    /** True between onStart and onStop. */
    var isStarted: Boolean = false

    /** Rx subscriptions by key. */
    val subscriptions = SubscriptionHolder()

    /** Coroutine jobs by key. */
    val jobs = KeyedJobs()

    /**
     * Coroutine jobs by key: launching under a key cancels the job that ran under it.
     */
    class KeyedJobs {
        private val scope = CoroutineScope(SupervisorJob())
        private val running: MutableMap<Any, Job> = mutableMapOf()

        @Synchronized
        fun launch(key: Any, context: CoroutineContext, block: suspend CoroutineScope.() -> Unit) {
            // Cancelling before launching keeps at most one tracked job per key. Finished jobs
            // stay in the map until they are replaced or cancelled by key.
            running.remove(key)?.cancel()
            running[key] = scope.launch(context, block = block)
        }

        @Synchronized
        fun cancel(key: Any) {
            running.remove(key)?.cancel()
        }

        /** Cancels the running jobs that [pick] picks. */
        @Synchronized
        fun withJobs(pick: (Job) -> Boolean) {
            // filterValues builds a separate map, so removing from running while walking its keys
            // does not disturb the iteration.
            val picked = running.filterValues(pick).keys
            picked.forEach { running.remove(it)?.cancel() }
        }

        // For ConfiguratorModel.kt.
        /**
         * [launch] on the main thread, where the configurator's state is read and changed; from
         * the main thread it starts at once, so a cancel posted before it cannot drop it unrun.
         */
        fun launch(key: Any, block: suspend CoroutineScope.() -> Unit) = launch(key, Dispatchers.Main.immediate, block)

        // For WhitePageController.kt.
        /**
         * Runs [task] (a capture step such as the white page saving, which changes the
         * configurator's state) on the main thread under [key], replacing a task still pending there.
         */
        fun execute(key: Any, task: Runnable) = launch(key) { task.run() }
    }
}
