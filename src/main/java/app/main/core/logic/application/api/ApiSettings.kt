/*
 * Wraps the api mode in a value object. current reads the mode from the download manager afresh on
 * each call, so a snapshot does not follow later changes.
 */
package app.main.core.logic.application.api

import app.download.DownloadManager
import com.talrerel.quadenix.core.model.enums.api.ApiMode

/**
 * The API settings in force. `TalrerelSdk` sets the download manager's api mode from the app
 * implementation at start, so [current] reads it from there.
 */
class ApiSettings(val apiMode: ApiMode) {

    companion object {
        /** A snapshot of the settings in force now. */
        @JvmStatic
        fun current(): ApiSettings = ApiSettings(DownloadManager.getInstance().apiMode)
    }
}
