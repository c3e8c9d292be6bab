/*
 * The interface has one behavior of its own: addUserCapture forwards its three arguments unchanged
 * to applyUserCapture. An implementation writes applyUserCapture alone, and both names reach it.
 * Completion is reported through ProjectCallback<Project> callbacks. Failures go to an RxJava
 * Consumer<Throwable> or a plain function, the same shapes as this package's callbacks and error
 * handlers.
 */
package app.project.actions

import app.configuration.accessory.lines.LinesSaveService.SavingMode
import app.listeners.ActionListener.Action
import app.project.state.ConfigurationSession
import app.project.state.ProjectCreationInfo
import app.text.util.callback.ProjectCallback
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.UserCapture
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.WhitePageCapture
import io.reactivex.rxjava3.functions.Consumer
import java.io.File

/**
 * What the app can do with projects: create them (from scratch, from a configuration session or
 * with a capture as environment), save them and their captures, and export them.
 */
interface ProjectService {

    fun saveProject(toSave: Project)

    /**
     * Removes every configuration of [project] and saves it; [recapOpenable] lets the emptied
     * project be shown.
     */
    fun saveEmptied(project: Project, recapOpenable: Boolean)

    fun loadState(originState: ConfigurationSession, options: ProjectCreationInfo)

    fun createFromState(originState: ConfigurationSession, options: ProjectCreationInfo)

    fun createProject(project: Project)

    /**
     * Saves a stored project; [apiErrorConsumer] gets the failures, when given.
     */
    fun saveProjectWithErrors(toSave: Project, apiErrorConsumer: ((Throwable) -> Unit)?)

    /**
     * The mode's screenshotType, null for most modes, tells whether a picture goes with the export
     * and where.
     */
    fun exportScreenshot(version: ProjectSendMode, source: Action)

    fun applyWhitePageCapture(
        originState: ConfigurationSession,
        whitePage: WhitePageCapture,
        callback: ProjectCallback<Project>
    )

    /**
     * The callback here may be null, unlike in the other methods that take one.
     */
    fun onProjectReady(another: Project, mayBeInvisibleProject: Boolean, callback: ProjectCallback<Project>?)

    /**
     * savingModes is an array, so several modes can apply to one capture save.
     */
    fun saveBaseCapture(capture: BaseCapture, savingModes: Array<SavingMode>, errorConsumer: Consumer<Throwable>)

    fun applyUserCapture(
        originState: ConfigurationSession,
        userCapture: UserCapture,
        callback: ProjectCallback<Project>
    )

    fun exportFile(file: File?, source: Action)

    /**
     * The changes come as three separate collections. The callback and errorConsumer have the same
     * types that CallbackThenNavigate and SilentErrorHandler implement.
     */
    fun saveConfigurationChanges(
        project: Project,
        added: Collection<Configuration>,
        modified: Collection<Configuration>,
        removed: Collection<Configuration>,
        callback: ProjectCallback<Project>,
        errorConsumer: Consumer<Throwable>
    )

    // For ConfiguratorCapturesImpl: [applyUserCapture] under the name the capture flow uses.
    fun addUserCapture(originState: ConfigurationSession, userCapture: UserCapture, callback: ProjectCallback<Project>) =
        applyUserCapture(originState, userCapture, callback)
}
