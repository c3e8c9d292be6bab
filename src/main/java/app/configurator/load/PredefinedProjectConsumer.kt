/*
 * Receives the result of reading a predefined project and chooses how the configurator opens. A
 * project that was read goes to ConfiguratorLoader with the load mode, while no project means a
 * fresh session built around the configuration alone.
 */
package app.configurator.load

import app.lib.core.shared.logic.tasks.Subscriptions
import app.project.state.ConfigurationSession
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.Project
import io.reactivex.rxjava3.functions.Consumer

/**
 * Opens the predefined project of a configuration once it is read, in the load mode asked for;
 * with no project to open, the configuration itself is opened.
 */
internal class PredefinedProjectConsumer(
    private val subscriptions: Subscriptions,
    private val loadMode: ConfigurationSession.ConfigurationAction,
    private val configuration: Configuration,
    private val onError: Consumer<Throwable>
) : (Project?) -> Unit {
    override fun invoke(project: Project?) {
        if (project != null) {
            ConfiguratorLoader.loadProject(subscriptions, onError, project, loadMode)
        } else {
            // The new session holds only this configuration and is set to the requested action
            // before ConfiguratorOpener is started through the subscriptions.
            val transaction = ConfigurationSession()
            transaction.currentAction = loadMode
            transaction.project.addConfiguration(configuration)
            subscriptions.start("ConfiguratorOpennerKey", ConfiguratorOpener(transaction, null, onError))
        }
    }
}
