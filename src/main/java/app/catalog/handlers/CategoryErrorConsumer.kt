/*
 * Handles a failed category load by flagging the host's pending error, showing its load error,
 * then logging the throwable.
 */
package app.catalog.handlers

import android.util.Log
import io.reactivex.rxjava3.functions.Consumer

class CategoryErrorConsumer(private val subscription: CategoryLoadSubscription) : Consumer<Throwable> {
  override fun accept(e: Throwable) {
    subscription.host.run { errorPending = true; showLoadError() }
    Log.e("CategoryListFragment", e.localizedMessage, e)
  }
}
