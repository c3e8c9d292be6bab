/*
 * Turns a read project into a replacement session and hands it to ConfiguratorOpener through the
 * shared subscriptions, which apply it on the UI scheduler.
 */
package app.configurator.load

import app.lib.core.shared.logic.tasks.Subscriptions
import app.project.state.ConfigurationSession
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.Project
import io.reactivex.rxjava3.functions.Consumer

/**
 * Replaces [replaced] in the scene by [configuration] once the latter's predefined project is
 * read: the project's configurations take its place, or, without a project, [configuration]
 * itself. Failures go to [onError].
 */
class ConfigurationLoadCallback(
    private val replaced: Configuration,
    private val configuration: Configuration,
    private val subscriptions: Subscriptions,
    private val onError: Consumer<Throwable>
) : (Project?) -> Unit {
    override fun invoke(project: Project?) {
        // A new session per call, carrying only this replacement.
        val transaction = ConfigurationSession()
        // The replaced configuration leaves the scene in the same change that adds the new one.
        transaction.currentAction = ConfigurationSession.ConfigurationAction.REPLACE_CONFIGURATIONS_NO_TRANSFORMATIONS
        transaction.configurationsToRemove.add(replaced)
        // With a project, only the project's configurations are added and configuration itself is
        // not; null means no predefined project, so configuration is added alone.
        if (project != null) {
            transaction.project.addConfigurations(project.allConfigurations())
        } else {
            // The opener gets no parametric information, so the configurations keep their own.
            transaction.project.addConfiguration(configuration)
        }
        // Same key as the other opening paths, so a pending open is replaced by this one.
        subscriptions.start("ConfiguratorOpennerKey", ConfiguratorOpener(transaction, null, onError))
    }
}
