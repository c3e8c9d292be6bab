/*
 * Wraps an ErrorInfo built once at construction, which carries the mutable reporting state: the
 * tag, a replacement message, a handled flag and whether the error goes to crash reporting.
 * Reports made with from are displayed and have no tag. noRoom switches crash reporting off after
 * construction, so it must run before a handler reads reportable.
 */
package app.main.client.shared.base.errors

/**
 * An error met by a screen, ready to be handed to an [ErrorHandler]: its [ErrorInfo] tells how it
 * is to be reported, silently (only logged) or displayed to the user.
 *
 * @param type how the error is to be reported
 * @param throwable the error itself
 * @param tag the context in which the error occurred, if any
 */
class ErrorReport(type: ReportType, throwable: Throwable?, tag: String?) {

    /** How an error is reported. */
    enum class ReportType {
        /** Only logged: the user is not told. */
        SILENT,

        /** Shown to the user. */
        DISPLAYED
    }

    /** What an [ErrorHandler] gets: the error, how to report it and the text to show. */
    class ErrorInfo(val type: ReportType, val throwable: Throwable?) {
        /** The context in which the error occurred. */
        var tag: String? = null

        /** The text to show for a displayed error; `null` to show the error's own message. */
        var message: String? = null

        /** Whether a handler has taken the error in charge. */
        var isDismissed = false
            /**
             * Only dismiss can set it and nothing resets it, so once an ErrorInfo is handled it
             * stays handled.
             */
            private set

        /** Marks the error as handled, so that it is not handled twice. */
        fun dismiss() {
            isDismissed = true
        }

        // For ConfiguratorModel.kt.
        /** Whether the error goes to the crash-reporting provider; false for expected user errors. */
        var reportable = true
    }

    /**
     * The constructor's tag is copied into the info here; any later change goes through
     * errorInfo.tag.
     */
    val errorInfo: ErrorInfo = ErrorInfo(type, throwable).also { it.tag = tag }

    /**
     * from always builds a DISPLAYED report with a null tag, leaving message null so the
     * throwable's own message is shown.
     */
    companion object {
        /**
         * The report of an error thrown by a call the user asked for: displayed, with the error's
         * own message.
         */
        @JvmStatic
        fun from(throwable: Throwable): ErrorReport = ErrorReport(ReportType.DISPLAYED, throwable, null)
    }

    // For ConfiguratorModel.kt.
    /**
     * Marks the error as a lack of room for what the user placed: expected, shown to the user but
     * not sent to the crash-reporting provider.
     */
    fun noRoom() {
        // Only reportable changes: the type stays as given, so a DISPLAYED report is still shown
        // to the user.
        errorInfo.reportable = false
    }
}
