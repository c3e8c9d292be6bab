package app.suite.shared.core.base.sync

/** What the download and sync steps do with an error (`Configurator.resolveErrorAction`). */
object ErrorHandler {

    /** The verdict on one failure. */
    enum class ErrorPolicy {
        /** Try the same step again. */
        RETRY,

        /** Stop: the failure is final. */
        ERROR,

        /** Log the failure and go on with the next step. */
        LOG_AND_CONTINUE,

        /** As [LOG_AND_CONTINUE], at debug level (download debugging on). */
        DEBUG_LOG_AND_CONTINUE
    }
}
