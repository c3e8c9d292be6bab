/*
 * map first unwraps the error to its root cause, so every branch and the returned ErrorInfo
 * concern that cause, not the wrapper. Cancellation and interruption give a silent info with no
 * message. Every other error is displayed, with a message picked by the first matching branch.
 * fromThrowable only forwards to map.
 */
package app.support

import android.content.Context
import app.exception.CodedWrapperException
import app.exception.ErrorUnwrapper
import app.exception.SimpleMessageException
import app.main.client.shared.base.errors.ErrorReport
import com.talrerel.quadenix.android.optimumvariance.R
import retrofit2.HttpException
import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.CancellationException

/**
 * Turns an error into what a screen shows of it: a cancelled task is silent; a message written for
 * the user is displayed as is; a failed connection asks to check it and retry; anything else is
 * displayed with the generic error text.
 */
object ErrorMapper {

    /** The [ErrorReport.ErrorInfo] a screen shows for [throwable]. */
    @JvmStatic
    fun map(throwable: Throwable, context: Context): ErrorReport.ErrorInfo {
        val cause = ErrorUnwrapper.rootCause(throwable)
        // SocketTimeoutException is an InterruptedIOException, so a timed-out call is also treated
        // as cancelled and stays silent.
        if (cause is CancellationException || cause is InterruptedException ||
            cause is InterruptedIOException
        ) {
            return ErrorReport.ErrorInfo(ErrorReport.ReportType.SILENT, cause)
        }
        val info = ErrorReport.ErrorInfo(ErrorReport.ReportType.DISPLAYED, cause)
        // Branch order matters: the HTTP and coded-wrapper types are tested before IOException, so
        // even if one of them were an IOException it would still get the generic text. A
        // SimpleMessageException with a blank message falls through to the later branches.
        info.message = when {
            // Its message was written for the user.
            cause is SimpleMessageException && !cause.message.isNullOrBlank() -> cause.message
            // An HTTP error is an answer of the server, not a connection failure.
            cause is HttpException || cause is CodedWrapperException ->
                context.getString(R.string.error_generic)
            // Example: a root cause of UnknownHostException is an IOException, so the user is
            // asked to check the connection and retry.
            cause is IOException -> context.getString(R.string.check_connection_and_retry)
            else -> context.getString(R.string.error_generic)
        }
        return info
    }

    /** Same as [map], for the callers that name it so. */
    @JvmStatic
    fun fromThrowable(throwable: Throwable, context: Context): ErrorReport.ErrorInfo = map(throwable, context)
}
