/*
 * Declares what the download service reports to its client. Errors arrive as a bundle, and
 * progress comes on two separate calls, one for the file download and one for synchronization.
 * Start, stop and done mark the course of the download. Every method may throw RemoteException, so
 * whoever calls a callback must handle a failed call. Stub is the client-side base class: an
 * implementation extends it and is handed over as its own binder.
 */
package app.cache

import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.IInterface
import android.os.RemoteException

/**
 * What the download service (`CacheService`) tells the client registered on its [BaseModel].
 */
interface Callback : IInterface {
    /** An error: the bundle holds the throwable (`THROWABLE_KEY`) and whether it is fatal (`IS_FATAL_KEY`). */
    @Throws(RemoteException::class)
    fun onReport(bundle: Bundle)

    /** A download started again after an automatic retry. */
    @Throws(RemoteException::class)
    fun onStart()

    /** Progress of the file download: title, text, value out of 1000. */
    @Throws(RemoteException::class)
    fun onProgress(id: String, message: String?, percent: Int)

    /** The service stopped its download. */
    @Throws(RemoteException::class)
    fun onStop()

    /** Progress of the synchronization (API and post process): title, text, value out of 1000. */
    @Throws(RemoteException::class)
    fun onMessage(id: String, message: String?, percent: Int)

    /** The download finished. */
    @Throws(RemoteException::class)
    fun onDone()

    /** The client side: a binder that is itself the callback. */
    abstract class Stub : Binder(), Callback {
        override fun asBinder(): IBinder = this
    }
}
