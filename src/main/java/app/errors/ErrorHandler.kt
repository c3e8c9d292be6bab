/*
 * handle always returns the root cause of the error, never the wrappers around it, paired with
 * what to do with it.
 */
package app.errors

import app.exception.CodedWrapperException
import app.exception.ErrorUnwrapper
import app.lib.core.shared.logic.errors.UnrecoverableException
import retrofit2.HttpException
import java.io.InterruptedIOException
import java.util.concurrent.CancellationException

/**
 * Sorts the errors of the download steps: a cancelled step (a stop, a disposed chain) is silenced;
 * any other error is reported, as its root cause, an HTTP error carrying its status code.
 */
object ErrorHandler {

    enum class Action {
        SILENCE, REPORT
    }

    /**
     * @param fatal whether the step cannot be tried again; its error is then reported as
     * unrecoverable
     * @param code the code given to an error that carries none; -1 for none
     */
    @JvmStatic
    fun handle(error: Throwable, fatal: Boolean, code: Int): Pair<Action, Throwable> {
        val cause = ErrorUnwrapper.rootCause(error)
        if (cause is CancellationException || cause is InterruptedException || cause is InterruptedIOException) {
            return Pair(Action.SILENCE, cause)
        }
        // An HTTP error's own status always wins; otherwise code is applied only to errors not
        // already coded. An IOException with code 3 becomes a coded wrapper holding 3, an HTTP 404
        // keeps 404 whatever code is, and with code -1 the cause passes through unchanged.
        val coded = when {
            cause is HttpException -> CodedWrapperException(cause.code(), cause)
            code >= 0 && cause !is CodedWrapperException -> CodedWrapperException(code, cause)
            else -> cause
        }
        return Pair(Action.REPORT, if (fatal) UnrecoverableException(coded.message, coded) else coded)
    }
}
