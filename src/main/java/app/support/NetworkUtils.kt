/*
 * Classifies the current connection as none, mobile or other. On API 23 and up it reads the active
 * network's capabilities and treats an internet-capable metered network as mobile. On older
 * versions it falls back to the deprecated NetworkInfo type. isOnline is simply any result other
 * than NO_NETWORK.
 */
package app.support

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build

object NetworkUtils {
    enum class NetworkType {
        NO_NETWORK, MOBILE_CONNECTION, OTHER
    }

    @Suppress("DEPRECATION")
    fun isOnline(context: Context): Boolean = getNetworkType(context) != NetworkType.NO_NETWORK

    fun getNetworkType(context: Context): NetworkType {
        val cm = context
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // No active network at all means NO_NETWORK.
            val network: Network = cm.activeNetwork ?: return NetworkType.NO_NETWORK
            val networkCapabilities: NetworkCapabilities =
                cm.getNetworkCapabilities(network) ?: return NetworkType.OTHER
            if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                // A metered network is treated as a mobile connection
                return if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)) {
                    NetworkType.OTHER
                } else {
                    NetworkType.MOBILE_CONNECTION
                }
            } else {
                // A network without the internet capability is reported as NO_NETWORK even though
                // it is active.
                return NetworkType.NO_NETWORK
            }
        } else {
            @Suppress("DEPRECATION")
            val activeNetwork = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val ni = activeNetwork.activeNetworkInfo
            return if (ni != null && ni.isConnected) {
                // On this path metering is not checked: any connected non-mobile type, such as
                // Wi-Fi or Ethernet, is OTHER.
                if (ni.type != ConnectivityManager.TYPE_MOBILE) {
                    NetworkType.OTHER
                } else {
                    NetworkType.MOBILE_CONNECTION
                }
            } else {
                NetworkType.NO_NETWORK
            }
        }
    }
}
