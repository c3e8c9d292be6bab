/*
 * Holds one global flag; @JvmStatic lets Java code read and set it as a static member.
 */
package app.render

/**
 * SDK-wide switches. [debugLogsEnabled] turns on the SDK's debug logs (file downloads, ...); off
 * unless a debugging set-up turns it on.
 */
object Sdk {
    @JvmStatic
    var debugLogsEnabled: Boolean = false
}
