/*
 * The binder interface between the download service and its clients. The service implements it
 * through Stub, a Binder that returns itself from asBinder, and a client turns the binder it
 * receives back into the interface with fromBinder. Because fromBinder only casts, it works only
 * when the binder object is the Stub itself. The calls fall into progress getters, download state
 * flags, logout, callback registration, and calls that start the download, stop it, or check
 * whether it is needed.
 */
package app.cache

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.RemoteException

/**
 * The interface of the catalog download service (`CacheService`) that its clients bind to
 * (`CrashReportClient`): the state of the download, and the calls that start, stop and follow it.
 * The service runs in the app's process, so the binder handed to a client is the service's own
 * [Stub].
 */
interface BaseModel : IInterface {
    /**
     * Every method declares RemoteException, as Binder interfaces do, although calls through Stub
     * run as direct method calls.
     */
    @Throws(RemoteException::class)
    fun isInProgress(): Boolean

    @Throws(RemoteException::class)
    fun getProgressText(): String?

    @Throws(RemoteException::class)
    fun getProgressTitle(): String?

    @Throws(RemoteException::class)
    fun getProgressValue(): Int

    @Throws(RemoteException::class)
    fun getProgressPercent(): Int

    @Throws(RemoteException::class)
    fun getDownloadModeName(): String

    @Throws(RemoteException::class)
    fun isLogoutRequested(): Boolean

    @Throws(RemoteException::class)
    fun isDownloadPaused(): Boolean

    @Throws(RemoteException::class)
    fun isDownloadRunning(): Boolean

    @Throws(RemoteException::class)
    fun requestLogout()

    /** [callback] is told the download's events from now on, in place of any earlier one. */
    @Throws(RemoteException::class)
    fun registerCallback(callback: Callback)

    @Throws(RemoteException::class)
    fun unregisterCallback(callback: Callback)

    /** Starts the download in the mode of that name; true once started. */
    @Throws(RemoteException::class)
    fun startDownload(downloadModeName: String): Boolean

    @Throws(RemoteException::class)
    fun stopAndClean(withTables: Boolean)

    @Throws(RemoteException::class)
    fun needsDownload(downloadModeName: String): Boolean

    /** The service side: a binder that is itself the interface. */
    abstract class Stub : Binder(), BaseModel {
        /**
         * Returning this makes the stub its own binder, which is what lets fromBinder cast it
         * back.
         */
        override fun asBinder(): IBinder = this

        companion object {
            /** The interface behind a binder that the service handed out. */
            @JvmStatic
            fun fromBinder(binder: IBinder): BaseModel = binder as BaseModel
        }
    }
}
