/*
 * Wraps bookmark writes as Completables. Because the bookmarks getter is evaluated as an argument,
 * the table is looked up when a method is called. The write itself runs only once the Completable
 * is subscribed, on the IO scheduler.
 */
package app.chooser.products

import app.cart.store.AddBookmarks
import app.cart.store.BookmarksTable
import app.cart.store.RemoveBookmarks
import app.cart.store.StorageDatabase.StorageType
import app.core.ComponentAccess
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The user's products as the configurator changes them: bookmarks a furniture or takes its
 * bookmark back, in the bookmarks table of the local storage, off the UI thread.
 */
class ProductsControllerImpl {

    /**
     * Fetched again on every access, not cached, so it follows whatever storage ComponentAccess
     * holds at call time; it needs ComponentAccess.instance to be set.
     */
    private val bookmarks: BookmarksTable
        get() = ComponentAccess.instance!!.preferences.storageOf(StorageType.BOOKMARKS) as BookmarksTable

    /** Bookmarks the furnitures of [furnitureIds], all or none. */
    fun addBookmarks(furnitureIds: List<Long>): Completable =
        Completable.fromAction(AddBookmarks(bookmarks, furnitureIds)).subscribeOn(Schedulers.io())

    /** Takes the bookmarks of [furnitureIds] back, all or none. */
    fun removeBookmarks(furnitureIds: List<Long>): Completable =
        Completable.fromAction(RemoveBookmarks(bookmarks, furnitureIds)).subscribeOn(Schedulers.io())
}
