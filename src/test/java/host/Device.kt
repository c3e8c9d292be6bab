/*
 * Sets Robolectric's shadow state so that the app sees a usable device. `device` gives the device
 * storage room, an unmetered Wi-Fi connection with internet, and a back camera. `arDevice` adds
 * ARCore's feature and package. `floor` builds a level ARCore plane to hand to placement code.
 * Each function only changes shadows of the given context, so it must run before the code under
 * test queries those services.
 */
package host

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.google.ar.core.Plane
import com.google.ar.core.Pose
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.ConnectivityManager
import android.util.SizeF
import org.robolectric.shadows.ShadowCameraCharacteristics
import android.net.NetworkCapabilities
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import android.os.Environment
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs

/**
 * The host device: on Wi-Fi (an unmetered network with internet), as a store's tablet is, with
 * room on its storage (Robolectric's file systems report none), its public folders (pictures,
 * downloads) on its external storage, as a device has them (Robolectric puts them elsewhere), and
 * a back camera.
 */
fun device(context: Context) {
    // Points the public directories at the external storage root, so the public folders resolve
    // under it.
    ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
    // `getExternalFilesDir` may return null, hence `filterNotNull`. Each directory reports 2^20 =
    // 1,048,576 blocks, half of them free and available.
    listOf(context.filesDir, context.cacheDir, context.getExternalFilesDir(null)).filterNotNull().forEach {
        ShadowStatFs.registerStats(it, 1 shl 20, 1 shl 19, 1 shl 19)
    }
    // Only the active network gets these capabilities, so any check of `activeNetwork` sees Wi-Fi
    // with internet and no metering.
    val manager = context.getSystemService(ConnectivityManager::class.java)
    val capabilities = ShadowNetworkCapabilities.newInstance()
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
    shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
    shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
    // Its back camera (camera2): a 4 mm lens on a 6 x 4.8 mm sensor.
    val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
    shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
    // With the 6 mm sensor width, this 4 mm lens gives a horizontal field of view of 2·atan(3/4) ≈
    // 73.7°.
    shadowOf(characteristics).set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, floatArrayOf(4f))
    shadowOf(characteristics).set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, SizeF(6f, 4.8f))
    // Registers the characteristics under camera id "0".
    shadowOf(context.getSystemService(CameraManager::class.java)).addCamera("0", characteristics)
}

/** A device with ARCore: it declares the AR camera feature and has ARCore (`com.google.ar.core`) installed. */
fun arDevice(context: Context) {
    shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_AR, true)
    // A PackageInfo carrying only the package name lets a package-manager lookup of ARCore
    // succeed.
    shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.ar.core" })
}

/** The floor as the device's camera sees it: 1.2 m under the camera, 1.5 m in front, 2 m by 2 m. */
fun floor() = Plane(Pose(floatArrayOf(0f, -1.2f, -1.5f), floatArrayOf(0f, 0f, 0f, 1f)), 2f, 2f, Plane.Type.HORIZONTAL_UPWARD_FACING)
