/*
 * Used as a map step. A 2xx Response goes through unchanged, and anything else throws an
 * HttpException holding it, so the stream ends in its error path. The shared instance holds no
 * state.
 */
package api.connection

import retrofit2.HttpException
import retrofit2.Response
import io.reactivex.rxjava3.functions.Function

/**
 * Passes a successful answer on and turns any other status into an `HttpException`.
 */
class SuccessResponseMapper : Function<Response<Void>, Response<Void>> {

    override fun apply(response: Response<Void>): Response<Void> {
        if (!response.isSuccessful) throw HttpException(response)
        return response
    }

    companion object {
        @JvmField
        val instance = SuccessResponseMapper()
    }
}
