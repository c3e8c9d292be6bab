package permission

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.talrerel.quadenix.android.optimumvariance.R
import app.localization.LocalizationHooks
import app.image.ToasterHolder
import app.analytics2.AppController
import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

/**
 * Runtime permission requests and handling of their results.
 */
object PermissionHelper {
    /**
     * Pending actions keyed by request code; soft references mean a callback may be collected
     * before the result arrives and then never run.
     */
    val CALLBACKS: ConcurrentMap<Int, SoftReference<() -> Unit>> = ConcurrentHashMap()

    /**
     * Handle camera permission request.
     *
     * @return whether permission is granted.
     */
    fun requestCameraPermission(activity: Activity, callback: () -> Unit): Boolean {
        // Drops any earlier pending camera action so a stale one cannot run after this request.
        CALLBACKS.remove(1566)
        // no permission required: run action immediately
        if (!AppController.getAppImplementation().requiresCamera() || hasPermission(activity, Manifest.permission.CAMERA)) {
            // The caller runs its action itself here; the callback is not invoked.
            return true
        }
        // else process permission request
        CALLBACKS[1566] = SoftReference(callback)
        // Request code 1566 links this request to the camera denial message in
        // handlePermissionResult.
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), 1566)
        return false
    }

    /**
     * Handle file write permission request.
     *
     * @return whether permission is granted.
     */
    fun requestFileWritePermission(activity: Activity, callback: () -> Unit): Boolean {
        // Drops any earlier pending file write action for request code 1563.
        CALLBACKS.remove(1563)
        // no permission required: run action immediately
        if (hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true
        }
        // else process permission request
        CALLBACKS[1563] = SoftReference(callback)
        // Uses the same permission as the screenshot request but a separate code so the denial
        // message differs.
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1563)
        return false
    }

    /**
     * Handle Screenshot permission request.
     *
     * @return whether permission is granted.
     */
    fun requestScreenshotPermission(activity: Activity, callback: () -> Unit): Boolean {
        // Drops any earlier pending screenshot action for request code 1562.
        CALLBACKS.remove(1562)
        // no permission required: run action immediately
        if (hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true
        }
        // else process permission request
        CALLBACKS[1562] = SoftReference(callback)
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1562)
        return false
    }

    /**
     * Runs the callback scheduled after the user permission choice is provided.
     *
     * @return whether the request code is handled here.
     */
    fun handlePermissionResult(activity: Activity, requestCode: Int, grantResults: IntArray, callback: ((Boolean, Int) -> Unit)?): Boolean {
        var errorResourceId = 0;
        // Codes 1562 to 1568 are handled here; only 1562, 1563 and 1566 are requested by this
        // object.
        val known: Boolean = when (requestCode) {
            1563 -> {
                errorResourceId = R.string.permission_denied_write_file_report
                true
            }
            1562 -> {
                errorResourceId = R.string.permission_denied_write_screenshot
                true
            }
            1564 -> {
                errorResourceId = R.string.permission_denied_write_project
                true
            }
            1565 -> {
                errorResourceId = R.string.permission_denied_read_project
                true
            }
            1566 -> {
                errorResourceId = R.string.permission_denied_camera
                true
            }
            1567 -> {
                errorResourceId = R.string.permission_denied_camera_qrcode
                true
            }
            1568 -> {
                errorResourceId = R.string.permission_denied_camera_photo
                true
            }
            else -> false
        }
        var callback2: SoftReference<() -> Unit>? = null
        if (known) {
            // An empty result array, as when the request is interrupted, counts as denied.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The stored action is removed only on grant; on denial it stays until the next
                // request with that code.
                callback2 = CALLBACKS.remove(requestCode)
                callback?.invoke(true, requestCode)
            } else {
                // permission denied: tell the user why it is needed
                if (errorResourceId != 0) {
                    // delegate localization to the registered message resolver, if any
                    val message = LocalizationHooks.resolver?.resolve(activity, errorResourceId) 
                            ?: activity.getString(errorResourceId)
                    // delegate toast display to the registered toaster, if any
                    val toaster = ToasterHolder.imageProvider
                    // The explicit toaster handles display when present; the system toast is the
                    // fallback otherwise.
                    toaster?.show(activity, message, true) ?: Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                }
                callback?.invoke(false, requestCode)
            }
        }
        // Runs after the caller's callback, and only when the action was still reachable.
        callback2?.get()?.invoke()
        // False lets the caller pass unknown codes to other handlers.
        return known
    }

    fun hasPermission(activity: Activity, permission: String?): Boolean {
        // No permission named: the app's own runtime permissions (those requestPermissions asks).
        if (permission == null) return appPermissions().all { hasPermission(activity, it) }
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
    }

    // Added by w2core for ConfiguratorAdapter.ensureProjectWriteAccess: the project write request,
    // on the code (1564) whose denial message handlePermissionResult already gives.
    /**
     * Handle project file write permission request.
     *
     * @return whether permission is granted.
     */
    fun requestProjectWritePermission(activity: Activity, callback: () -> Unit): Boolean {
        CALLBACKS.remove(1564)
        if (hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true
        }
        CALLBACKS[1564] = SoftReference(callback)
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1564)
        return false
    }

    /**
     * Asks at once for those of [permissions] (null: the app's runtime permissions) not granted
     * yet; no action waits on the answer.
     */
    fun requestPermissions(activity: Activity, permissions: Array<String>?) {
        val missing = (permissions ?: appPermissions()).filter { !hasPermission(activity, it) }
        if (missing.isNotEmpty()) {
            // A code handlePermissionResult does not know: a denial shows no message.
            ActivityCompat.requestPermissions(activity, missing.toTypedArray(), 1561)
        }
    }

    /**
     * The runtime permissions the app's files need: shared storage writes, which scoped storage
     * (Android 10 on) no longer grants nor needs.
     */
    private fun appPermissions(): Array<String> =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        else emptyArray()
}
