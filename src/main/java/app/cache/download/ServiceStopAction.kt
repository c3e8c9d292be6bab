package app.cache.download

import android.os.RemoteException
import p1.b.a.e.a

class ServiceStopAction(val job: DownloadJob) : a {

    /**
     * Without a registered callback nothing happens; a remote failure is dropped.
     */
    override fun run() {
        job.service.serviceCallback?.let {
            try {
                it.stopService()
            } catch (ignored: RemoteException) {
            }
        }
    }
}
