// Stand-in for Play Core tasks, which come with Play Core and need the Play Store app on a
// device: an answer that is already known when the task is returned.
package com.google.android.play.core.tasks

/**
 * A finished asynchronous answer: a success with its result, or a failure.
 */
class Task<ResultT> private constructor(
    private val isSuccessful: Boolean,
    private val result: ResultT?,
) {
    /** Calls the listener on the executor if the task succeeded; a failed task never calls it. */
    fun addOnSuccessListener(executor: java.util.concurrent.Executor, listener: OnSuccessListener<in ResultT>): Task<ResultT> {
        // Only success is reported here. There are no failure or completion listeners, and a
        // failed task holds no exception.
        if (isSuccessful) {
            @Suppress("UNCHECKED_CAST")
            executor.execute { listener.onSuccess(result as ResultT) }
        }
        return this
    }

    internal companion object {
        fun <ResultT> success(result: ResultT): Task<ResultT> = Task(true, result)

        fun <ResultT> failure(): Task<ResultT> = Task(false, null)
    }
}
