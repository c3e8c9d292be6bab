/*
 * Starting this listener clears the credentials stored in AppParameters.
 */
package app.android

import app.core.Startable
import app.secure.prefs.AppParameters

class CacheClearListener() : Startable {

    override fun start() {
        AppParameters
            .clearCredentials()
    }
}
