/*
 * Maps each cart action to the work the cart table returns for it, subscribes that work on the io
 * scheduler and observes it on the main thread. Every subscription is kept in one
 * CompositeDisposable, so cancel can drop them all at once.
 */
package com.talrerel.quadenix.core.app.cart

import app.cart.store.CartTable
import app.cart.store.StorageDatabase
import app.cart.ui.quote.SenderController
import app.core.ComponentAccess
import app.crash.report.CrashReporter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Runs the sender's actions on the cart (emptying it once the cart was mailed) off the main
 * thread, telling the caller on the main thread when done; [cancel] drops what still runs.
 */
class CartActionExecutor {

    private val running = CompositeDisposable()

    /**
     * Resolved each time an action runs, through the app's component access.
     */
    private val cart: CartTable
        get() = ComponentAccess.instance!!.preferences.storageOf(StorageDatabase.StorageType.CART) as CartTable

    /** Runs [action]; [onDone] is called once it is done (a failure is reported silently). */
    fun execute(action: SenderController.CartAction, onDone: () -> Unit) {
        val work = when (action) {
            // One branch per action; the when must name every action for this assignment to
            // compile.
            SenderController.CartAction.REMOVE -> cart.deleteAllEntries()
        }
        running.add(
            work.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                { onDone() },
                { error -> CrashReporter.ReportConfig(CrashReporter.ReportType.SILENT, error).report() }
            )
        )
    }

    /** Drops the actions still running; their callbacks are not called. */
    fun cancel() {
        // clear disposes the subscriptions but leaves the container usable, so execute still works
        // afterwards.
        running.clear()
    }
}
