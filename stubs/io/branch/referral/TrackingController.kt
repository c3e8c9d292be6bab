// Stand-in for Branch's tracking switch (Branch needs a key this project does not hold); the app
// sets and reads the flag itself.
package io.branch.referral

/**
 * Holds whether Branch tracking is disabled; it starts enabled.
 */
class TrackingController internal constructor() {
    @JvmField
    var trackingDisabled: Boolean = false
}
