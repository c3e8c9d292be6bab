/*
 * Holds one shared OkHttp client and checks connectivity. isNetworkAvailable sorts the current
 * connection into a ConnectionType. It uses the capability APIs on API 23 and up and NetworkInfo
 * below that. It reports true for any type other than NO_NETWORK.
 */
package network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import app.text.util.Pair2
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * Network access helpers.
 */
object NetworkHelper {
    /**
     * 60000 ms, that is 60 seconds, for each of connect, read and write.
     */
    val client: OkHttpClient = OkHttpClient.Builder().connectTimeout(60000, TimeUnit.MILLISECONDS)
            .readTimeout(60000, TimeUnit.MILLISECONDS).writeTimeout(60000, TimeUnit.MILLISECONDS).build()

    val clientCache = Pair2<String, OkHttpClient>(null, null)

    /**
     * Tests active internet connexion via the {@link ConnectivityManager} APIs.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val connectionType: ConnectionType
        // activeNetwork and getNetworkCapabilities exist only from API 23 on.
        if (Build.VERSION.SDK_INT >= 23) {
            val activeNetwork: Network? = connectivityManager.activeNetwork
            if (activeNetwork != null) {
                // an active network exists
                val capabilities: NetworkCapabilities? = connectivityManager.getNetworkCapabilities(activeNetwork)

                // Null capabilities still count as connected (OTHER), so the method returns true
                // in that case.
                connectionType = if (capabilities != null) {
                    when {
                        // Without the INTERNET capability, an active network counts as NO_NETWORK.
                        capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) -> {
                            if (!capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)) {
                                // metered connection: treated as mobile data internet
                                ConnectionType.MOBILE_CONNECTION
                            } else {
                                // unmetered connection
                                ConnectionType.OTHER
                            }
                        }
                        else -> ConnectionType.NO_NETWORK
                    }
                } else {
                    // no network capabilities found: fallback
                    ConnectionType.OTHER
                }
            } else {
                // no active network found: there is no active internet connexion
                connectionType = ConnectionType.NO_NETWORK
            }
        } else {
            val activeNetwork = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
            // A network that exists but is not connected counts as NO_NETWORK.
            connectionType = if (activeNetwork != null && activeNetwork.isConnected) {
                when (activeNetwork.type) {
                    // Only TYPE_MOBILE is singled out; Wi-Fi and every other type become OTHER.
                    ConnectivityManager.TYPE_MOBILE -> ConnectionType.MOBILE_CONNECTION
                    else -> ConnectionType.OTHER
                }
            } else {
                ConnectionType.NO_NETWORK
            }
        }
        // MOBILE_CONNECTION and OTHER both give true here; the split only matters to code reading
        // the type.
        return connectionType != ConnectionType.NO_NETWORK
    }

    enum class ConnectionType {
        NO_NETWORK,
        MOBILE_CONNECTION,
        OTHER
    }
}
