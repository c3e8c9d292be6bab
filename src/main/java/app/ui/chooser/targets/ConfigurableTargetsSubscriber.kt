package app.ui.chooser.targets

import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.ChooserConfigurableTargets
import app.analytics2.AppController
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Subscribes to the configurable targets of the current navigation item,
 * passing results to [TargetsConsumer] and errors to [TargetsErrorConsumer].
 */
class ConfigurableTargetsSubscriber(
    val targets: ChooserConfigurableTargets) : () -> Disposable {

    /**
     * Throws if the navigation item has no item; the returned handle lets the caller dispose of
     * the subscription.
     */
    override fun invoke(): Disposable = AppController.interfaceStore
            .partChooser().getConfigurableTargets(targets.navigationItem.filter!!)
            .subscribe(TargetsConsumer(this), TargetsErrorConsumer(this))
}
