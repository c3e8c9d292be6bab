/*
 * Extension functions give the splash screen's download-service client its connection and two
 * queries, all working through the client's bound flag and remoteService binder. start must come
 * first: it starts and binds the service, and bound records whether the bind was accepted. The
 * queries use the service only when the client is bound and holds a binder. Otherwise, or when the
 * remote call fails, they fall back to a neutral answer: the caller's own mode, or false.
 */
package app.cache.download

import android.content.Context
import android.content.Intent
import android.os.RemoteException
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.quadenix.android.services.CacheService

// The splash screen's calls to its download-service client that the client class does not write:
// connecting, and the two questions it asks the service once connected.

/**
 * Starts the download service and binds to it through the application context (the one that
 * [CrashReportClient.disconnect] unbinds from). The service is started as well as bound, so a
 * download goes on after the splash screen unbinds; the service stops itself when it is done.
 */
fun CrashReportClient.start(context: Context) {
    // A repeat call while bound returns early, so the client never asks for a second binding.
    if (bound) return
    val appContext = context.applicationContext
    val intent = Intent(appContext, CacheService::class.java)
    appContext.startService(intent)
    // bindService returns before the service connects, so bound can be true while remoteService is
    // still null; that is why the queries test both.
    bound = appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)
}

/** Whether the client is bound and holds the service's binder. */
@Suppress("UNUSED_PARAMETER")
fun CrashReportClient.isConnected(context: Context): Boolean = remoteService != null && bound

/**
 * The mode of the download the service is running, when it runs one, else [mode]: a splash
 * screen opened during a download follows it in the service's mode.
 */
@Suppress("UNUSED_PARAMETER")
fun CrashReportClient.correctDownloadMode(
    context: Context,
    mode: SplashScreenActivity.SplashscreenDownloadMode
): SplashScreenActivity.SplashscreenDownloadMode {
    val service = remoteService
    if (service == null || !bound) return mode
    return try {
        val modeName = service.getDownloadModeName()
        // An empty name means no download runs. Any other name must be a SplashscreenDownloadMode
        // constant: valueOf throws IllegalArgumentException otherwise, and only RemoteException is
        // caught.
        if (modeName.isEmpty()) mode else SplashScreenActivity.SplashscreenDownloadMode.valueOf(modeName)
    } catch (e: RemoteException) {
        mode
    }
}

/**
 * Whether a new start of the service in [mode] resumes a download left unfinished (an endpoint
 * cursor kept, rows to post-process or files to download) rather than starting from nothing;
 * false when not connected.
 */
@Suppress("UNUSED_PARAMETER")
fun CrashReportClient.canResumeDownload(
    mode: SplashScreenActivity.SplashscreenDownloadMode,
    context: Context
): Boolean {
    val service = remoteService
    if (service == null || !bound) return false
    return try {
        service.needsDownload(mode.name)
    } catch (e: RemoteException) {
        false
    }
}
