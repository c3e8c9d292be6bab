/*
 * Reports whether a project synchronisation is pending, and the answer is constant.
 */
package app.chooser.controller

/**
 * The synchronisation of the configurator's projects with a server, which the waiting dialogs
 * (`DialogConfirmListener`) wait for. This app keeps its projects in the local database only and
 * starts no synchronisation, so none is ever pending.
 */
class SyncController {
    /**
     * Always false, because nothing here tracks a sync.
     */
    fun hasPendingSync(): Boolean = false
}
