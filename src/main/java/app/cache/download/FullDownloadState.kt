package app.cache.download

import com.talrerel.quadenix.android.services.CacheService

/**
 * The service that the handlers of the end of a full download (server event, completion, error)
 * report to.
 */
class FullDownloadState(val outer: CacheService)
