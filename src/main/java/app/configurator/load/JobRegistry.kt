/*
 * Tracks coroutine jobs in one shared scope in two ways: by a filter over the children of the
 * scope's Job, and by string key, where each key holds at most one job. The keyed calls are
 * synchronized on the registry, so replacing a job is one step.
 */
package app.configurator.load

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * A coroutine scope whose running jobs can be cancelled while the scope itself stays usable.
 */
class JobRegistry(val scope: CoroutineScope) {

    /** Cancels the jobs of [scope] that [which] picks. */
    fun cancel(which: (Job) -> Boolean) {
        // Only the children are cancelled, never the scope's own Job, which is why the scope stays
        // usable; a scope with no Job in its context cancels nothing.
        scope.coroutineContext[Job]?.children?.filter(which)?.forEach { it.cancel() }
    }

    // Keyed jobs, added for the splash screen and the app opening (w2splash): launching under a
    // key cancels the job that ran under it, and the key cancels that job alone.
    private val keyed: MutableMap<String, Job> = mutableMapOf()

    /** Runs the job [launcher] starts in [scope] under [key], in place of the one there. */
    @Synchronized
    fun launch(key: String, launcher: (CoroutineScope) -> Job) {
        // The old job is cancelled before the launcher is called; coroutine cancellation is
        // cooperative, so the old job may still be finishing when the new one starts.
        keyed.remove(key)?.cancel()
        keyed[key] = launcher(scope)
    }

    /** Runs [block] in [scope] on [dispatcher] under [key], in place of the one there. */
    fun launchWithDispatcher(key: String, dispatcher: CoroutineDispatcher, block: suspend CoroutineScope.() -> Unit) =
        launch(key) { it.launch(dispatcher, block = block) }

    /** Cancels the job running under [key], if any. */
    @Synchronized
    fun cancel(key: String) {
        keyed.remove(key)?.cancel()
    }
}
