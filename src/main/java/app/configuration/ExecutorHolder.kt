package app.configuration

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Holds the executor the configuration's background loads are queued on, one at a time, so that
 * the configurator model can drop the queued ones when it skips the loads of a state.
 */
object ExecutorHolder {

    /** One daemon thread; the tasks wait in its queue in the order they were submitted. */
    @JvmField
    val executor = LoadExecutor()

    /** A single-thread executor whose waiting tasks can be dropped. */
    class LoadExecutor : ThreadPoolExecutor(
        1, 1, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue(),
        { r -> Thread(r, "configuration-load").apply { isDaemon = true } },
    ) {
        /** Drops the tasks still waiting; the one running finishes. */
        fun clear() = queue.clear()
    }
}
