/*
 * Invoking either function object starts its bookmark request on a new ProductsControllerImpl and
 * returns the Disposable. The caller keeps that handle and disposes it to stop callbacks once its
 * screen is gone. On success the response callback gets a fixed value, false after removal and
 * true after adding, and never a value read back from the request.
 */
package app.support

import app.chooser.products.ProductsControllerImpl
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Takes back the bookmarks of [furnitureIds] (a bookmarked furniture toggled off), then calls
 * [responseCallback] with the new state, false, on the main thread; [errorCallback] on failure.
 */
class FurnitureBookmarkSubscription(
    private val furnitureIds: List<Long>,
    private val responseCallback: (Boolean) -> Unit,
    private val errorCallback: (Throwable) -> Unit,
) : () -> Disposable {
    override fun invoke(): Disposable =
        ProductsControllerImpl().removeBookmarks(furnitureIds)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ responseCallback(false) }, { errorCallback(it) })
}

/**
 * Bookmarks [furnitureIds] (a furniture toggled on; rooms are left out by the caller), then calls
 * [responseCallback] with the new state, true, on the main thread; [errorCallback] on failure.
 */
class NonRoomBookmarkSubscription(
    private val furnitureIds: List<Long>,
    private val responseCallback: (Boolean) -> Unit,
    private val errorCallback: (Throwable) -> Unit,
) : () -> Disposable {
    override fun invoke(): Disposable =
        ProductsControllerImpl().addBookmarks(furnitureIds)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ responseCallback(true) }, { errorCallback(it) })
}
