/*
 * Turns an incoming list of cart entry ids into the Completable from CartTable.deleteCartEntries.
 */
package app.cart.store

import io.reactivex.rxjava3.functions.Function

internal class DeleteCartEntriesMapper<T, R>(private val cartTable: CartTable) :
    Function<Any, Any> {
    @Throws(Exception::class)
    override fun apply(o: Any): Any {
        return cartTable.deleteCartEntries(o as MutableList<Long>)
    }
}
