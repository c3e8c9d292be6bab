/*
 * Stateless mapper from the date answer to a Date, shared as one object.
 */
package app.lib.core.android.api

import com.talrerel.quadenix.core.model.objects.server.Date
import io.reactivex.rxjava3.functions.Function

/**
 * Reads the server's date answer (`date`, epoch seconds); the date is kept as the run's date.
 */
object CurrentDateMapper : Function<Map<String, Any>, Date> {
    /**
     * Any numeric type is accepted and truncated to a long; a missing or non-numeric date throws.
     */
    override fun apply(answer: Map<String, Any>): Date = Date((answer["date"] as Number).toLong())
}
