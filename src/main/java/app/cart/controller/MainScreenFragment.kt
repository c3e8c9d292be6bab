/*
 * Screen controller that ties the shared interface store from AppController and an AR overlay
 * helper to the host activity's lifecycle. bind2 stores the activity, starts running lambdas
 * pushed to orderedEvents on the main thread, marks the screen active and registers it as the
 * configurator presenter; unbind reverses these steps. The pause, resume and start callbacks
 * forward to the interface store. The two Bundle methods move the store's session entries into and
 * out of saved state, keyed by enum constant name.
 */
package app.cart.controller

import android.os.Bundle
import app.analytics2.AppController
import app.activities.base.BaseActivity
import app.chooser.controller.ConfiguratorActions
import app.configurator.ConfiguratorDelegate
import app.lib.core.shared.logic.tasks.Subscriptions
import app.search.panel.FragmentView
import app.search.panel.ScreenHost
import app.visualization.ar.ArLoadingHelper as ArOverlayState
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.Subject
import java.io.Serializable

class MainScreenFragment(destination: ScreenHost.Destination) : BaseController(destination),
    FragmentView
{

    val subscriptions: Subscriptions = Subscriptions()
    // Serialized, so lambdas can be pushed from several threads; as a PublishSubject, it drops
    // anything pushed before bind2 subscribes.
    val orderedEvents: Subject<() -> Unit> = PublishSubject.create<() -> Unit>().toSerialized()
    val overlayState: ArOverlayState = ArOverlayState()
    /*-----------------*/
    /*     Export      */
    /*-----------------*/
    override fun restoreState(state: Bundle) {
        super.restoreState(state)
        val accessoryState = LinkedHashMap<Enum<*>, Serializable>()
        AppController.getInterfaceStore().saveState(accessoryState)
        // Each store entry is written under its enum constant's name, which is the key saveState
        // reads back.
        accessoryState.entries.forEach {
            state.putSerializable(it.key.name, it.value)
        }
    }

    override fun canGoBack(): Boolean =
        active && AppController.getInterfaceStore().isLocked()

    override fun onCreate() {
        overlayState.reset()
        AppController.getInterfaceStore().reset()
    }

    override fun setActive(active: Boolean) {
        this.active = active
    }

    override fun onPause() {
        AppController.getInterfaceStore().onStop()
    }

    override fun onResume() {
        AppController.getInterfaceStore().onResume()
    }

    public override fun onStart() {
        // baseActivity must already have been set by bind2, or the !! throws.
        overlayState.attach(baseActivity!!.overlayContainer())
        AppController.getInterfaceStore().onStart()
    }

    override fun saveState(state: Bundle?) {
        super.saveState(state)
        // Only SessionFlag constants found in the bundle are restored; a null bundle passes null
        // to the store.
        AppController.getInterfaceStore().restoreState(
            state?.let {
                ConfiguratorActions.SessionFlag.values()
                    .mapNotNull {
                        // A missing key makes the lambda return null, so mapNotNull skips that
                        // flag instead of storing null.
                        it to (state.getSerializable(it.name) ?: return@mapNotNull null)
                    }
                    .toMap<Enum<*>, Serializable>()
            }
        )
    }
    /*-----------------*/
    /*    Lifecycle    */
    /*-----------------*/
    override fun bind2(activity: BaseActivity) {
        baseActivity = activity
        // The subscription is registered under a key so the subscriptions.dispose call in unbind
        // can end it.
        subscriptions.register("ORDERED_EVENTS") {
            orderedEvents.observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    ActionRunner
                )
        }
        active = true
        ConfiguratorDelegate.value?.presenter = this
        AppController.getInterfaceStore().bind()
        AppController.getInterfaceStore().restoreState(null)
    }

    override fun unbind() {
        AppController.getInterfaceStore().unbind()
        // The presenter is cleared only if it is still this screen, so a presenter set by another
        // screen is kept.
        if (ConfiguratorDelegate.value?.presenter == this) {
            ConfiguratorDelegate.value?.presenter = null
        }
        subscriptions.dispose()
        super<BaseController>.unbind()

    }

    override fun exit() {}
}
