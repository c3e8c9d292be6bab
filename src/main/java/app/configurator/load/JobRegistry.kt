package app.configurator.load

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * A coroutine scope whose running jobs can be cancelled while the scope itself stays usable.
 */
class JobRegistry(val scope: CoroutineScope) {

    /** Cancels the jobs of [scope] that [which] picks. */
    fun cancel(which: (Job) -> Boolean) {
        scope.coroutineContext[Job]?.children?.filter(which)?.forEach { it.cancel() }
    }
}
