/*
 * Defers opening a session until invoked. Each invoke subscribes a new Completable on the UI
 * scheduler and returns its Disposable, through which Subscriptions can cancel a pending open.
 */
package app.configurator.load

import app.configurator.core.AppComponents.getAppImplementation
import app.project.state.ConfigurationSession
import com.talrerel.quadenix.core.model.objects.runtime.ParametricInformation
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer

/**
 * Opens the configurator on a session (or applies it to the open one) on the main thread; the
 * niche information, when given, is set on every configuration of the session first.
 */
internal class ConfiguratorOpener(
    private val transaction: ConfigurationSession,
    private val parametricInformation: ParametricInformation?,
    private val onError: Consumer<Throwable>
) : () -> Disposable {
    /**
     * Success is ignored; any throw from setting the information or from refresh reaches onError.
     */
    override fun invoke(): Disposable =
        Completable.fromAction {
            // Set before refresh, so the loader sees the information on every configuration of the
            // session.
            if (parametricInformation != null) {
                for (configuration in transaction.project.allConfigurations()) {
                    configuration.setParametricInformation(parametricInformation)
                }
            }
            ConfiguratorLoader.refresh(transaction)
        }
            .subscribeOn(getAppImplementation().uiScheduler())
            .subscribe({}, onError)
}
