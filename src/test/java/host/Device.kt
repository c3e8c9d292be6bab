package host

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import android.os.Environment
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs

/**
 * The host device: on Wi-Fi (an unmetered network with internet), as a store's tablet is, with
 * room on its storage (Robolectric's file systems report none), and its public folders (pictures,
 * downloads) on its external storage, as a device has them (Robolectric puts them elsewhere).
 */
fun device(context: Context) {
    ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
    listOf(context.filesDir, context.cacheDir, context.getExternalFilesDir(null)).filterNotNull().forEach {
        ShadowStatFs.registerStats(it, 1 shl 20, 1 shl 19, 1 shl 19)
    }
    val manager = context.getSystemService(ConnectivityManager::class.java)
    val capabilities = ShadowNetworkCapabilities.newInstance()
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
    shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
    shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
}
