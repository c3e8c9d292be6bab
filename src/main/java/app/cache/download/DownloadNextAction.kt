/*
 * Finishes one endpoint's download: resets the retry count, then either refreshes the next
 * endpoint in list order or, after the last one, marks the API step done and starts
 * post-processing.
 */
package app.cache.download

import app.download.DownloadManager
import app.secure.prefs.AppParameters
import java.util.Date
import io.reactivex.rxjava3.functions.Action

class DownloadNextAction(val parent: ScreenshotIndexCapture) : Action {

    override fun run() {
        parent.outer.retryCount = 0
        val endpointIndex = DownloadManager.endpoints.indexOf(parent.download.endpoint)
        // With three endpoints, index 2 ends here; an empty list gives -1 >= -1 and ends too.
        if (endpointIndex >= DownloadManager.endpoints.size - 1) {
            parent.outer.apply {
                apiDownloadRunning = false
                currentEndpoint = null
                documentsStep = true
            }
            AppParameters.setLastCacheUpdate(Date())
            parent.outer.startPostProcess(parent.mode)
        } else {
            parent.outer.refreshEndpoint(parent.mode, DownloadManager.getEndpointState(DownloadManager.endpoints[endpointIndex + 1]), false)
        }
    }
}
