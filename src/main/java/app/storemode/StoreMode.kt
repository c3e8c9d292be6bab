/*
 * Each store mode is a set of flags: DEFAULT sets isAvailable and usesStoreModeHours, while CAX
 * sets the other three.
 */
package app.storemode

enum class StoreMode(
    val isAvailable: Boolean = false,
    val killOnInactivity: Boolean = false,
    val sideExitButton: Boolean = false,
    val usesStoreModeHours: Boolean = false
) {
    NONE(),
    DEFAULT(true, usesStoreModeHours = true),
    CAX(true, true, true);
}
