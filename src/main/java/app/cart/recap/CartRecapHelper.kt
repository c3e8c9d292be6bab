/*
 * Runs cart writes for recap views on the computation scheduler. Each method starts a task on the
 * given Subscriptions under the same name. The task fetches the cart table from the app
 * preferences and wraps the work in a cart-store object. It delivers onDone or onError on the app
 * main scheduler. subscribeUpdate updates one existing entry; saveItems adds entries and then
 * saves an editable copy.
 */
package app.cart.recap

import app.analytics2.AppController
import app.cart.store.CartTable
import app.cart.store.RecapProjectCallable
import app.cart.store.StorageDatabase
import app.cart.store.UpdateCartEntry
import app.main.core.logic.application.stores.style.StyleStore
import app.core.ComponentAccess
import app.lib.core.shared.logic.tasks.Subscriptions
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Manage cart related Rx chains for `ProjectRecapView`s.
 */
class CartRecapHelper {
  /** Update the cart entry of a `ProjectRecapView`. */
  fun subscribeUpdate(
    subscriptions: Subscriptions,
    onDone: Action,
    onError: Consumer<Throwable>,
    view: ProjectRecapView,
  ) {
    subscriptions.start("CartHelperSubscription")
    {
      // Throws if ComponentAccess has no instance; the storage for the CART type must be a
      // CartTable or the cast throws.
      val cart = ComponentAccess.instance!!.preferences.storageOf(StorageDatabase.StorageType.CART) as CartTable
      val update = UpdateCartEntry(
        cart,
        view
      )
      Completable.fromAction(update)
        .subscribeOn(Schedulers.computation())
        .subscribeOn(Schedulers.computation())
        .observeOn(AppController.appImplementation.mainScheduler)
        .subscribe(onDone, onError)
    }
  }

  /** Save items associated to `ProjectRecapView`s. */
  fun saveItems(
    subscriptions: Subscriptions,
    onDone: Action,
    onError: Consumer<Throwable>,
    toSave: List<ProjectRecapView>,
    linkedProject: Project?,
    skipEditableCopy: Boolean,
  ) {
    subscriptions.start("CartHelperSubscription")
    {
      val cart = ComponentAccess.instance!!.preferences.storageOf(StorageDatabase.StorageType.CART) as CartTable
      val saveItem = RecapProjectCallable<Any>(
        cart,
        (AppController.getStyleStore() as StyleStore).toCartItems(toSave),
        linkedProject,
        skipEditableCopy
      )
      // If the callable returns null, the Maybe completes empty and the editable-copy step is
      // skipped. ignoreElement drops the result, so onDone runs in both cases, while an exception
      // from either step goes to onError.
      Maybe.fromCallable(saveItem)
        .subscribeOn(Schedulers.computation())
        .map(EditableCopySaver)
        .ignoreElement()
        .subscribeOn(Schedulers.computation())
        .observeOn(AppController.appImplementation.mainScheduler)
        .subscribe(onDone, onError)
    }
  }
}
