/*
 * Adds two Long values as a BiFunction, for example 3 and 4 give 7.
 */
package app.chooser.controller

import io.reactivex.rxjava3.functions.BiFunction

object LongSumReducer : BiFunction<Any, Any, Any> {
    override fun apply(t1: Any, t2: Any): Any {
        return t2 as Long + (t1 as Long)
    }
}
