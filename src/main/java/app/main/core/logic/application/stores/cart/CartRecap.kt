/*
 * Adds one configuration to the cart as its own single-entry project. The furniture-id overload
 * first loads the configuration through ProjectLoader and then calls the configuration overload.
 * That overload builds the recap project and its entry, saves them on the io scheduler and reports
 * back on the main thread: a snackbar on success, or a displayed error report on failure.
 */
package app.main.core.logic.application.stores.cart

import android.app.Activity
import app.activities.base.BaseActivity
import app.cart.store.CartTable
import app.cart.store.RecapProjectCallable
import app.cart.store.StorageDatabase
import app.configurator.load.ProjectLoader
import app.core.ComponentAccess
import app.crash.report.CrashReporter
import app.lib.core.shared.logic.tasks.Subscriptions
import app.support.CartSnackbarRunnable
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.ParametricInformation
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.quadenix.core.model.objects.runtime.views.project.RecapViewsByProject
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The application-wide cart recap store, made once by `AppController`.
 */
class CartRecap : CartRecapActions {

    override fun addToCart(
        subscriptions: Subscriptions,
        screen: BaseActivity,
        activity: Activity,
        furnitureId: Long,
        parametricInformation: ParametricInformation?
    ) {
        // Load failures and save failures reach the screen the same way, as DISPLAYED crash
        // reports.
        val onError = Consumer<Throwable> { throwable ->
            screen.reportError(CrashReporter.ReportConfig(CrashReporter.ReportType.DISPLAYED, throwable))
        }
        // The load runs under the caller's subscriptions, so disposing them also drops a pending
        // load; the save starts only from the loaded callback.
        ProjectLoader.readConfiguration(furnitureId, parametricInformation, subscriptions, Consumer { configuration: Configuration ->
            addToCart(subscriptions, screen, activity, configuration)
        }, onError)
    }

    override fun addToCart(subscriptions: Subscriptions, screen: BaseActivity, activity: Activity, configuration: Configuration) {
        val onError = Consumer<Throwable> { throwable ->
            screen.reportError(CrashReporter.ReportConfig(CrashReporter.ReportType.DISPLAYED, throwable))
        }
        // The configuration goes into a project of its own, the cart entry's project.
        val recapProject = Project()
        // The project must hold the configuration before classicUsage builds the entry that refers
        // to both.
        recapProject.addConfiguration(configuration)
        val entry = ProjectRecapView.classicUsage(configuration, recapProject)
        // The CART storage must be a CartTable, or this cast throws before anything is saved.
        val cart = ComponentAccess.instance!!.preferences.storageOf(StorageDatabase.StorageType.CART) as CartTable
        // Only builds the save; nothing is written until the Maybe below is subscribed.
        val save = RecapProjectCallable<Any>(cart, listOf(RecapViewsByProject(recapProject, listOf(entry))), recapProject, false)
        // Under this fixed key a second addition disposes the earlier subscription, so only the
        // latest addition reports its result.
        subscriptions.start("CartAddition") {
            // ignoreElement drops the callable's result, so only completion or error matters;
            // CartSnackbarRunnable runs as the completion action.
            Maybe.fromCallable(save)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .ignoreElement()
                .subscribe(CartSnackbarRunnable(screen, activity), onError)
        }
    }
}
