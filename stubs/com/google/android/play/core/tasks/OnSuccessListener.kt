// Stand-in for Play Core tasks, which need the Play Store app on a device: the success listener.
package com.google.android.play.core.tasks

/**
 * Receives the result of a successful task.
 */
fun interface OnSuccessListener<ResultT> {
    fun onSuccess(result: ResultT)
}
