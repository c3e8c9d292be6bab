package app.android

import app.analytics2.AnalyticsSink

/**
 * Sink that drops every field, event and user change, for setups without analytics.
 */
open class NoOpListener : AnalyticsSink {

    override fun setField(key: String, value: String) {
        // NoOp
    }

    /**
     * Sends an event.
     */
    override fun send(event: AnalyticsSink.Event) {
        // NoOP
    }

    /**
     * Called when the user identifier changes.
     */
    override fun onUserIdChanged(userId: String?) {
        // NoOP
    }
}
