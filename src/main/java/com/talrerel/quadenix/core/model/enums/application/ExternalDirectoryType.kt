/*
 * Names the shared folders that exports, reports and screenshots are written to. The companion
 * adds aliases, so DOWNLOADS means the app's own Downloads subfolder and SCREENSHOTS means its
 * Pictures subfolder.
 */
package com.talrerel.quadenix.core.model.enums.application

/**
 * Public folders the app writes exports, reports and screenshots to; `AndroidFileManager`
 * resolves each one.
 */
enum class ExternalDirectoryType {
    /** The app's own subfolder of Downloads. */
    DOWNLOADS_ENCRYPTED,
    /** Downloads itself. */
    DOWNLOADS_UNENCRYPTED,
    /** The app's own subfolder of Pictures. */
    PICTURES;

    companion object {
        // Names the export and report code uses for the same folders.
        @JvmField val DOWNLOADS = DOWNLOADS_ENCRYPTED
        @JvmField val SCREENSHOTS = PICTURES
    }
}
