package app.main.client.android.activities.splash

/**
 * The screen that downloads the catalog once the user's catalog access is settled: told to start
 * the download, or that the choice of an access was given up.
 */
interface CatalogRepository {
    /** Starts the catalog download with the access now chosen. */
    fun onStartDownload()

    /** The user gave up choosing a catalog access: the session is to be cleared. */
    fun onCatalogAccessCancelled()
}
