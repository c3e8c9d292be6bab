/*
 * Tells the registered service callback, if any, that the service stopped; a RemoteException from
 * that call is ignored.
 */
package app.cache.download

import android.os.RemoteException
import io.reactivex.rxjava3.functions.Action

class ServiceStopAction(val job: DownloadJob) : Action {

    override fun run() {
        job.service.serviceCallback?.let {
            try {
                it.onStop()
            } catch (ignored: RemoteException) {
            }
        }
    }
}
