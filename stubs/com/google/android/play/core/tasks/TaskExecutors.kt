// Stand-in for Play Core tasks, which need the Play Store app on a device: the executor that
// runs task listeners on the main thread.
package com.google.android.play.core.tasks

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

/**
 * Executors for task listeners.
 */
object TaskExecutors {
    /** Posts to the main looper, so a listener runs after the call that added it returns. */
    @JvmField
    val MAIN_THREAD: Executor = Executor { Handler(Looper.getMainLooper()).post(it) }
}
