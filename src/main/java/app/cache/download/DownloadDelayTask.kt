/*
 * Stops and cleans up the service, waits out the rest of 700 ms from the job's start, then clears
 * the logout request.
 */
package app.cache.download

import com.talrerel.quadenix.android.services.CacheService

class DownloadDelayTask(val job: DownloadJob) : Runnable {

    override fun run() {
        job.service.stopAndCleanup(true)
        val elapsed = System.currentTimeMillis() - job.startTime
        val delay: Long = 700
        // Let at least 700 ms pass since the job started
        if (elapsed < delay) {
            try {
                // Started 250 ms ago: sleeps 450 ms; an interrupt ends the wait early.
                Thread.sleep(delay - elapsed)
            } catch (ignored: InterruptedException) { }
        }
        job.service.logoutRequested = false
    }
}
