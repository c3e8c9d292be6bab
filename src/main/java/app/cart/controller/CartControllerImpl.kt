/*
 * Keeps the cart screen's state. load streams the stored lines on an IO thread, and onLinesRead
 * turns them into adapter rows on the main thread. refreshTotals formats the total and ecotax
 * strings, and each SelectionListener is told to show loading and then to redraw. Row callbacks
 * write back through save (a line edited, totals recomputed without a reread) or delete (entries
 * removed, the cart read again). Every task runs under a keyed Subscriptions that release clears
 * along with the listeners, and each change asks the bound activity to refresh its CART part.
 */
package app.cart.controller

import android.content.DialogInterface
import app.cart.model.CartConfigItem
import app.cart.model.CartItemModel
import app.cart.model.CartItemProject
import app.cart.model.CartProjectFooterItem
import app.cart.model.CartProjectHeaderItem
import app.cart.store.CartIdsByProject
import app.cart.store.CartTable
import app.cart.store.RecapViewsOnSubscribe
import app.cart.store.StorageDatabase
import app.cart.store.UpdateCartEntry
import app.configurator.load.ConfiguratorLoader
import app.core.ComponentAccess
import app.crash.report.CrashReporter
import app.dialogs.ConfirmationDialog
import app.lib.core.shared.logic.tasks.Subscriptions
import app.project.state.ConfigurationSession
import app.search.panel.ScreenHost
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.interfaces.activities.callbacks.SelectionListener
import com.talrerel.quadenix.android.interfaces.controllers.CartController
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.core.common.data.refresh.Refreshable
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.quadenix.core.model.utils.PriceUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import java.math.BigDecimal

/**
 * The cart screen (CART_IN_ACTIVITY, made by CartActivity): reads the cart's lines from the local
 * database ([CartTable]), lists them per project (a header, the project's summary when it has
 * several lines, its lines, a footer), totals them, and writes back what the rows change: a
 * quantity or a variant, a line or a project removed, the cart emptied. Opening a line or a project
 * loads it in the 3D configurator.
 */
class CartControllerImpl(destination: ScreenHost.Destination) : BaseController(destination), CartController {

    /**
     * A set, so a view added twice is told only once.
     */
    private val listeners = LinkedHashSet<SelectionListener>()
    /**
     * Adapter rows built from lines: per project a header, an optional summary, the lines, and a
     * footer.
     */
    private val rows = ArrayList<CartItemModel>()
    /**
     * The raw lines in read order; the totals come from these, not from rows.
     */
    private val lines = ArrayList<ProjectRecapView>()
    private val subscriptions = Subscriptions()
    /**
     * Formatted strings, null when priceOf finds nothing showable; prices hands them out as a
     * pair.
     */
    private var total: String? = null
    private var ecotax: String? = null

    override val items: List<CartItemModel>
        get() = rows

    override val prices: Pair<String?, String?>
        get() = Pair(total, ecotax)

    override val recaps: List<ProjectRecapView>
        get() = lines

    /**
     * The table is looked up at each use; ComponentAccess must already be set up, or the !!
     * throws.
     */
    private val cart: CartTable
        get() = ComponentAccess.instance!!.preferences.storageOf(StorageDatabase.StorageType.CART) as CartTable

    /** The cart has a single page: there is never a step to go back to. */
    override fun canGoBack(): Boolean = false

    override fun showFragment(mode: BaseFragment.OpeningMode) {
        setDisplayState(mode)
        // Every opening reads the cart from storage again.
        load()
    }

    override fun addListener(listener: SelectionListener) {
        listeners.add(listener)
        // A view added once the rows are read lists them at once.
        if (ready) listener.updateAdapter()
    }

    override fun removeListener(listener: SelectionListener) {
        listeners.remove(listener)
    }

    /**
     * Clearing means reading again: the rows are rebuilt from storage, never just emptied.
     */
    override fun clearItems() = load()

    /** Reads the cart's lines, then lists them. */
    private fun load() {
        // Every view shows its loading state before the read starts; onLinesRead resets it from
        // whether any row was built.
        listeners.toList().forEach {
            it.setLoading(true)
            it.showLoading()
        }
        // The table is fetched on the calling thread, so the IO work only touches the captured
        // instance.
        val table = cart
        subscriptions.start("CartLoad") {
            // BUFFER keeps every emitted line until toList gathers them, and onLinesRead receives
            // the whole list once, on the main thread.
            Flowable.create(RecapViewsOnSubscribe<ProjectRecapView>(table), BackpressureStrategy.BUFFER)
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { read -> onLinesRead(read) }, errorConsumer())
        }
    }

    /**
     * Each read replaces all state: lines and rows are rebuilt from nothing.
     */
    private fun onLinesRead(read: List<ProjectRecapView>) {
        lines.clear()
        lines.addAll(read)
        rows.clear()
        // The lines of one project follow one another, in the order they were added.
        val byProject = LinkedHashMap<Long, MutableList<ProjectRecapView>>()
        // Grouping by project id keeps the order in which projects first appear; lines A1, B1, A2
        // give A: [A1, A2] then B: [B1].
        for (line in read) byProject.getOrPut(line.project().id()) { ArrayList() }.add(line)
        for (projectLines in byProject.values) {
            // Every group was created with a line, so index 0 exists.
            val project = projectLines[0].project()
            rows.add(CartProjectHeaderItem(project))
            // A summary row needs two or more lines and carries their summed quantity and shown
            // total; a single line stands for itself.
            if (projectLines.size > 1) {
                rows.add(CartItemProject(project, projectLines.sumOf { it.quantity }, priceOf(projectLines) { it.totalPrice() }))
            }
            projectLines.forEachIndexed { index, line ->
                line.setProjectPosition(
                    when {
                        // For a group of three lines, the positions come out MIDDLE, MIDDLE, LAST.
                        projectLines.size == 1 -> ProjectRecapView.ProjectPosition.ALONE
                        index == projectLines.size - 1 -> ProjectRecapView.ProjectPosition.LAST
                        else -> ProjectRecapView.ProjectPosition.MIDDLE
                    }
                )
                rows.add(CartConfigItem(line))
            }
            rows.add(CartProjectFooterItem(project))
        }
        // Totals are set before ready, so a listener added from now on sees complete prices.
        refreshTotals()
        ready = true
        // A copy is iterated, so a view removing itself during updateAdapter does not break the
        // loop.
        listeners.toList().forEach {
            it.updateAdapter()
            it.setLoading(rows.isEmpty())
        }
    }

    /**
     * The total of [lines] ([amount] of each, quantities included), each line counted as it is
     * shown (times its catalog's coefficient), in the first line's currency; null when a line
     * shows no price, or when there is no line.
     */
    private fun priceOf(lines: List<ProjectRecapView>, amount: (ProjectRecapView) -> BigDecimal): String? {
        if (lines.isEmpty()) return null
        // One unpriced line hides the whole amount rather than showing a partial sum.
        if (lines.any { !it.configuration.hasFurniture() || !it.configuration.displayPrice(false) }) return null
        val app = Model.instance().app
        // Two lines of 100 and 50, with coefficients 1.2 and none (taken as 1), sum to 120 + 50 =
        // 170.
        val sum = lines.fold(BigDecimal.ZERO) { acc, line ->
            acc.add(amount(line).multiply(app.correctedPriceCoefficient(line.configuration.requireCatalog()) ?: BigDecimal.ONE))
        }
        val currency = app.correctedCurrency(lines[0].configuration.requireCatalog())
        // A blank currency leaves the bare formatted amount; otherwise the currency follows it
        // after one space.
        return PriceUtils.priceAsString(null, sum)?.let { if (currency.isNullOrBlank()) it else "$it $currency" }
    }

    private fun refreshTotals() {
        // While unbound there is no context for the label, so total is the bare price.
        val context = baseActivity
        total = priceOf(lines) { it.totalPrice() }?.let { price ->
            if (context == null) price else zzds.J(context.getString(R.string.total)) + " " + price
        }
        // This plain sum only decides whether the ecotax appears; the shown amount still goes
        // through priceOf and is wrapped in parentheses.
        val ecotaxSum = lines.fold(BigDecimal.ZERO) { acc, line -> acc.add(line.totalEcotax()) }
        // The ecotax line shows only when some line carries one.
        ecotax = if (ecotaxSum.signum() > 0) priceOf(lines) { it.totalEcotax() }?.let { "($it)" } else null
    }

    /** Writes a line's quantity or variant, then totals the cart again. */
    private fun save(line: ProjectRecapView) {
        val table = cart
        // Keyed by line id, so edits to different lines are separate tasks.
        subscriptions.start("CartUpdate-" + line.id) {
            Completable.fromAction(UpdateCartEntry(table, line))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The rows are not rebuilt after an edit; only the totals change, and the
                    // other screens are told.
                    refreshTotals()
                    notifyCartChanged(false)
                }, errorConsumer())
        }
    }

    /** Runs [deletion], then reads the cart again. */
    private fun delete(key: String, deletion: Completable) {
        // Nothing here sets where the deletion runs; that comes with the given Completable, as the
        // project removal's subscribeOn shows.
        subscriptions.start(key) {
            deletion
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ notifyCartChanged(true) }, errorConsumer())
        }
    }

    /** Tells the other screens the cart changed; [reload] reads it again for this one. */
    private fun notifyCartChanged(reload: Boolean) {
        // A reread already refreshes this screen; the activity refresh reaches the others.
        if (reload) load()
        baseActivity?.refresh(Refreshable.CART)
    }

    /**
     * Errors are reported as displayed to the user, and dropped while unbound.
     */
    private fun errorConsumer(): Consumer<Throwable> = Consumer { throwable ->
        baseActivity?.reportError(CrashReporter.ReportConfig(CrashReporter.ReportType.DISPLAYED, throwable))
    }

    override fun emptyCart() {
        // Unbound, there is no fragment manager to show the dialog in, so nothing happens.
        val activity = baseActivity ?: return
        val dialog = ConfirmationDialog.create(
            true,
            zzds.c0(this, R.string.empty_cart),
            zzds.c0(this, R.string.sentence_empty_cart_warning),
            zzds.c0(this, R.string.empty),
        )
        // The dialog sends every button here: only Empty (the positive one) empties the cart.
        dialog.positiveListener = { _, which ->
            if (which == DialogInterface.BUTTON_POSITIVE) delete("CartEmpty", cart.deleteAllEntries())
        }
        dialog.show(activity.supportFragmentManager, uniqueTag("EmptyCart"))
    }

    /**
     * A project summary row opens the whole project in the configurator.
     */
    override fun onItemAdded(item: CartItemProject, position: Int) {
        ConfiguratorLoader.loadProject(subscriptions, errorConsumer(), item.project())
    }

    /**
     * A quantity edit and a variant change end in the same save.
     */
    override fun onItemUpdated(item: CartConfigItem, position: Int) = save(item.config)

    override fun onItemSelected(item: CartConfigItem, position: Int) {
        ConfiguratorLoader.loadConfiguration(
            subscriptions,
            item.config.configuration,
            ConfigurationSession.ConfigurationAction.CLEAN_LOAD_CONFIG,
            errorConsumer()
        )
    }

    override fun onItemDragged(item: CartConfigItem, position: Int) = save(item.config)

    override fun onItemDeleted(item: CartConfigItem, position: Int) {
        // Removes one entry by id; the reread that follows rebuilds the headers, summaries and
        // positions.
        delete("CartDelete-" + item.config.id, cart.deleteCartEntries(mutableListOf(item.config.id)))
    }

    override fun onCartLineChanged(item: CartItemProject, position: Int) {
        // CartIdsByProject emits the project's entry ids on an IO thread, and flatMapCompletable
        // deletes each emitted batch of ids.
        val table = cart
        delete(
            "CartDeleteProject-" + item.project().id(),
            Flowable.create(CartIdsByProject<List<Long>>(table, item.project().id()), BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .flatMapCompletable { ids -> table.deleteCartEntries(ids.toMutableList()) }
        )
    }

    override fun release() {
        // Once cleared, no task result reaches a view, and a view must add itself again.
        subscriptions.clear()
        listeners.clear()
    }
}
