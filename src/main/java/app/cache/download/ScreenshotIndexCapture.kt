package app.cache.download

import app.download.EndpointDownload
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.quadenix.android.services.CacheService

/**
 * The state that the handlers of one endpoint refresh share: the service that runs it, the
 * endpoint being refreshed and the mode of the download it is a step of.
 */
class ScreenshotIndexCapture(
    val outer: CacheService,
    val download: EndpointDownload,
    val mode: SplashScreenActivity.SplashscreenDownloadMode
)
