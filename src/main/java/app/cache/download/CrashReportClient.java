package app.cache.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity;

import app.cache.BaseModel;
import app.cache.Callback;
import app.crash.report.CrashReporter;
import app.lib.core.shared.logic.report.ErrorReporter;

/**
 * Client of the download service: registers a callback on it and forwards the service's events
 * to a {@link ReportListener} on the handler's thread.
 */
public class CrashReportClient {

    /**
     * Created on the thread that constructs this client, so every listener event posted from the
     * callback runs on that thread's looper.
     */
    public final Handler handler = new Handler();

    public BaseModel remoteService;
    /**
     * Whether a connection to the download service is up.
     */
    public boolean bound;
    public ReportListener listener;

    /**
     * Callback registered on the service, posting its events to the listener.
     */
    public final Callback callback = new Callback.Stub() {

        @Override
        public void onReport(final Bundle bundle) {
            if (bundle != null) {
                // The throwable is read back from the bundle's serialized form, so it may be null
                // if the key is absent.
                final Throwable e = (Throwable) bundle.getSerializable("THROWABLE_KEY");
                final boolean isFatal = bundle.getBoolean("IS_FATAL_KEY", false);
                // Events arrive on a binder thread and are posted to the handler; the listener
                // must be set before the service sends any event.
                CrashReportClient.this.handler.post(() -> CrashReportClient.this.listener.onFatalError(e, isFatal));
            }
        }

        @Override
        public void onStart() {
            CrashReportClient.this.handler.post(CrashReportClient.this.listener::onStart);
        }

        @Override
        public void onProgress(final String id, final String message, final int percent) {
            CrashReportClient.this.handler.post(() -> CrashReportClient.this.listener.onProgress(id, message, percent));
        }

        @Override
        public void onStop() {
            CrashReportClient.this.handler.post(CrashReportClient.this.listener::onStop);
        }

        @Override
        public void onMessage(final String id, final String message, final int percent) {
            CrashReportClient.this.handler.post(() -> CrashReportClient.this.listener.onMessage(id, message, percent));
        }

        @Override
        public void onDone() {
            CrashReportClient.this.handler.post(() -> CrashReportClient.this.listener.onDone());
        }

    };

    /**
     * The callback is registered as soon as the binder arrives, and the listener is told only
     * after registration has been attempted.
     */
    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName className, final IBinder service) {
            CrashReportClient.this.remoteService = BaseModel.Stub.fromBinder(service);
            try {
                // A failed registration is ignored, so onConnected still fires even though no
                // events will arrive.
                CrashReportClient.this.remoteService.registerCallback(CrashReportClient.this.callback);
            } catch (final RemoteException ignored) {
            }
            CrashReportClient.this.listener.onConnected();
        }

        @Override
        public void onServiceDisconnected(final ComponentName className) {
            // Only the service reference is dropped here; the bound flag stays set, so calls
            // return false until a reconnect or disconnect.
            CrashReportClient.this.remoteService = null;
        }
    };

    /**
     * Asks the service to start a download in the given mode.
     * @param mode the desired mode
     * @param reporter where to report exceptions
     * @return the service's answer, or false if the service is not bound or the call failed
     */
    public boolean requestDownload(final SplashScreenActivity.SplashscreenDownloadMode mode, final ErrorReporter reporter) {
        // Read into a local once so a concurrent disconnect cannot null the field between the
        // check and the call.
        final BaseModel service = this.remoteService;
        // Both a live binder and the bound flag are required; either one alone returns false
        // without calling the service.
        if ((service != null) && this.bound) {
            try {
                // The mode crosses the binder as its enum constant name.
                return service.startDownload(mode.name());
            } catch (final RemoteException e) {
                reporter.onError(new CrashReporter.ReportConfig(CrashReporter.ReportType.SILENT, e));
                return false;
            }
        }
        return false;
    }

    /**
     * @param reporter where to report exceptions
     * @return true if a download is already running, false if not or if the service is not bound
     */
    public boolean downloadRunning(final ErrorReporter reporter) {
        final BaseModel service = this.remoteService;
        if ((service != null) && this.bound) {
            try {
                return service.isDownloadRunning();
            } catch (final RemoteException e) {
                reporter.onError(new CrashReporter.ReportConfig(CrashReporter.ReportType.SILENT, e));
                return false;
            }
        }
        return false;
    }

    /**
     * Unregisters the callback and unbinds from the service.
     * @param context a context whose application context was used for binding
     */
    public void disconnect(final Context context) {
        final Context appContext = context.getApplicationContext();
        try {
            // The NullPointerException catch covers calling this before connection or after the
            // service dropped.
            this.remoteService.unregisterCallback(this.callback);
        } catch (final RemoteException | NullPointerException ignored) {
        }
        this.remoteService = null;
        // Unbinding happens at most once; a second disconnect only clears the reference.
        if (this.bound) {
            this.bound = false;
            appContext.unbindService(this.connection);
        }
    }

    /**
     * Receives the events of the service connected with this client.
     */
    public interface ReportListener {
        void onDone();
        /**
         * @param e the reported exception
         * @param isFatal whether the error is fatal
         */
        void onFatalError(Throwable e, boolean isFatal);
        void onMessage(String id, String message, int percent);
        void onProgress(String messageId, String message, int percent);
        void onStop();
        void onStart();

        /**
         * Called once the service is connected and the callback registered.
         */
        void onConnected();
    }

}
