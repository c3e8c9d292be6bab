/*
 * Owns the single download notification, id 1, used for the foreground service. start builds it
 * and promotes the service; updateProgress rebuilds it when stop has cleared the builder, then
 * posts title, text and progress; stop ends foreground mode. The builder is guarded by this
 * object's lock, and inProgress records whether progress was posted since the last stop.
 */
package app.cache.download

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.quadenix.android.optimumvariance.R

/**
 * Class managing notifications during download process. This one may be shown as a "foreground
 * service" notification.
 */
class DownloadNotification(context: Context) {

    var builder: NotificationCompat.Builder? = null
    /**
     * Set by updateProgress and cleared by stop; decides whether stopping removes or leaves the
     * notification.
     */
    var inProgress = false

    init {
        // Create the channel at class instantiation
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val downloadStatusChannel =
                NotificationChannel(DOWNLOAD_CHANNEL_ID, zzds.a0(context, R.string.download_status), NotificationManager.IMPORTANCE_LOW)
            context.getNotificationManager().createNotificationChannel(downloadStatusChannel)
        }
        // Clears any notification the app still shows when the object is created.
        context.getNotificationManager().cancelAll()
    }

    fun Context.getNotificationManager() =
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    fun stop(service: Service, stopForeground: Boolean) {
        // With progress shown, the notification is removed; with only stopForeground asked, it is
        // detached and stays visible.
        if (inProgress || stopForeground) {
            service.stopForegroundCompat(inProgress)
        }
        inProgress = false
        synchronized(this) { builder = null }
    }

    fun start(service: Service, title: String) {
        val clickIntent = PendingIntent.getActivity(service, 0, Intent(service, SplashScreenActivity::class.java), PendingIntent.FLAG_IMMUTABLE)
        synchronized(this) {
            builder = NotificationCompat.Builder(service, DOWNLOAD_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_stat_launcher)
                .setAutoCancel(false)
                .setOngoing(true)
                .setProgress(1000, 0, false)
                .setContentTitle(title)
                .setContentIntent(clickIntent)
            service.startForeground(1, builder!!.build())
        }
    }

    fun Service.stopForegroundCompat(cancel: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 the flag form is used; older versions take the boolean.
            stopForeground(if (cancel) Service.STOP_FOREGROUND_REMOVE else Service.STOP_FOREGROUND_DETACH)
        } else {
            stopForeground(cancel)
        }
        if (cancel) {
            getNotificationManager().cancel(1)
        }
    }

    fun updateProgress(service: Service, title: String, message: String, progress: Int) {
        inProgress = true
        synchronized(this) {
            // start takes the same lock again, which the JVM allows for the thread already holding
            // it.
            if (builder == null) {
                start(service, title)
            }
            builder!!.setContentTitle(title)
                .setProgress(1000, progress, false)
                .setContentText(message)
                .setAutoCancel(false)
                .setOngoing(true)
            service.getNotificationManager().notify(1, builder!!.build())
        }
    }

    companion object {
        private const val DOWNLOAD_CHANNEL_ID = "talrerel_download_channel"
    }
}
