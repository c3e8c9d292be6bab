/*
 * Checks and watches the bookmark state of a furniture item. isBookmarked asks the bookmarks
 * storage from the app-wide preferences, and subscribeBookmark uses that answer to pick which
 * subscription class it registers under one fixed key, along with the item's id and the caller's
 * callbacks.
 */
package app.support

import app.core.ComponentAccess
import app.cart.store.BookmarksTable
import app.cart.store.StorageDatabase
import app.lib.core.shared.logic.tasks.Subscriptions
import com.talrerel.quadenix.core.model.enums.category_child.ChildType
import com.talrerel.quadenix.core.model.objects.server.Furniture

fun isBookmarked(furniture: Furniture): Boolean {
    // Throws a null-pointer exception if ComponentAccess.instance is not set yet, and a cast
    // exception if the BOOKMARKS storage is not a BookmarksTable.
    val bookmarksTable = (ComponentAccess.instance!!).preferences.storageOf(StorageDatabase.StorageType.BOOKMARKS) as BookmarksTable
    return bookmarksTable.isBookmarked(furniture.id())
}

fun subscribeBookmark(
        furniture: Furniture,
        subscriptions: Subscriptions,
        responseCallback: (Boolean) -> Unit,
        errorCallback: (Throwable) -> Unit) {
    // The one-element array is filtered, so the id list is empty for a bookmarked item whose type
    // is not FURNITURE, or for an unbookmarked item that is a room.
    if (isBookmarked(furniture)) {
        subscriptions.subscribe(
                "BookmarksHelperSubscription",
            FurnitureBookmarkSubscription(
            arrayOf(furniture).filter { it.type() == ChildType.FURNITURE }.map { it.id() },
            responseCallback,
            errorCallback)
        )
    } else {
        subscriptions.subscribe(
            "BookmarksHelperSubscription",
                NonRoomBookmarkSubscription(
            arrayOf(furniture).filter { !it.isRoom }.map { it.id() },
            responseCallback,
            errorCallback)
        )
    }
}
