/*
 * Starts a coroutine in the given scope that waits six seconds, then reports a timeout to the
 * owner with an IllegalStateException unless deepLinkReceived is already true.
 */
package app.support

import com.talrerel.quadenix.android.util.AppOpeningManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Launch a timeout if no deepLink has been received in time. */
class DeepLinkLauncher(
    private val deepLinkCallbacks: AppOpeningManager.DeepLinkCallbacks
) : (CoroutineScope) -> Job {
    override fun invoke(scope: CoroutineScope): Job =
        scope.launch {
            try {
                delay(6000)
                if (!deepLinkCallbacks.owner.deepLinkReceived) {
                    deepLinkCallbacks.owner.onDeepLinkTimeout(
                        null,
                        IllegalStateException("No deep link received before timeout.")
                    )
                }
            } catch (exception: Throwable) {
                // Errors from the wait or the callback, including job cancellation during delay,
                // are only printed.
                exception.printStackTrace()
            }
        }
}
