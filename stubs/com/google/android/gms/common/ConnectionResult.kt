// Stand-in for Google Play services, which a device provides: the result codes of the
// availability check.
package com.google.android.gms.common

/**
 * Result codes of the Google Play services availability check.
 */
object ConnectionResult {
    /**
     * Only SUCCESS is defined. The real class also names the error codes, such as SERVICE_MISSING.
     */
    const val SUCCESS = 0
}
