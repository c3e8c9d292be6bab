/*
 * A job predicate that accepts every job, whatever its state.
 */
package app.configurator.load

import kotlinx.coroutines.Job

/**
 * Picks every job, for `JobRegistry.cancel`.
 */
object CancelAllJobsAction : (Job) -> Boolean {
    override fun invoke(job: Job): Boolean = true
}
