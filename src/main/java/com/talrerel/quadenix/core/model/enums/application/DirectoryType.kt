/*
 * Names the private folders the app keeps its data in; each one is mapped to a folder name by its
 * position.
 */
package com.talrerel.quadenix.core.model.enums.application

/**
 * The app's private folders. `BaseFileApp.directoryFor` picks the folder by ordinal
 * (serverdata, roomCaptures, roomMasks, project_screenshots, tmp), so the order matters.
 */
enum class DirectoryType {
    CACHE,
    USER_CAPTURE,
    USER_CAPTURE_MASK,
    PROJECT_SCREENSHOT,
    TEMP,
}
