/*
 * Carries out project creation, saving, capture application and export for the configurator host,
 * mostly by queuing reactive pipelines on taskRunner under a ProjectAction category. Database work
 * runs on the computation scheduler against the ProjectData taken from DataLayer, using a copy of
 * the project rather than the live instance, and several pipelines switch back to the UI scheduler
 * before their consumers run. The state-based entry points reshape a copy of a session's project
 * and pass it to prepareAndCreate, which normalizes a clone and then calls onProjectReady through
 * a callback. onProjectReady syncs the host's current project and toolbox. saveEmptied routes its
 * removals through saveConfigurationChanges.
 */
package app.project.actions

import app.analytics2.Analytics
import app.analytics2.AppController
import app.analytics2.AnalyticsSink.AppEvent
import app.analytics2.refresh.RefreshTarget
import app.animation.tween.CameraController
import app.catalog.tasks.VersionCache
import app.chooser.controller.ConfiguratorHost
import app.text.util.callback.ProjectCallback
import app.configuration.accessory.CreateProjectAction
import app.configuration.accessory.CreateProjectFlowable
import app.configuration.accessory.DeleteHiddenProjectAction
import app.configuration.accessory.ProjectActionWriter
import app.configuration.accessory.ProjectData
import app.configuration.accessory.ProjectSaveFlowable
import app.configuration.accessory.SaveConfigurationsAction
import app.configuration.accessory.lines.LinesSaveService.SavingMode
import app.configuration.accessory.environment.SaveBaseCaptureAction
import app.configurator.load.FunctionConsumer
import app.configurator.presenter.ToolboxView.ToolboxMode
import app.data.db.DataLayer
import app.data.db.DataLayer.DataType
import app.listeners.ActionListener.Action
import app.project.BaseProjectController
import app.project.state.ConfigurationSession
import app.project.state.ProjectCreationInfo
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.enums.project.EnvironmentType
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.UserCapture
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.WhitePageCapture
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.util.ArrayList

/**
 * This class is responsible for all project manipulations.
 *
 *
 * This can be done either by controlling the configurator directly (for example project
 * creation) or by updating the DB.
 */
class ProjectManager(val appContext: ConfiguratorHost) : BaseProjectController(),
    ProjectService {
    /**
     * Enum listing all task categories for this class.
     */
    enum class ProjectAction {
        /** Tasks aimed at removing data from the DB.  */
        REMOVE,
        /** Tasks aimed at creating a project.  */
        CREATE_PROJECT,
        /** Tasks aimed at saving a whole [Project].  */
        SAVE_PROJECT,
        /** Tasks aimed at saving a [BaseCapture].  */
        SAVE_BASE_CAPTURE
    }

    /**
     * The copy is taken inside the task, so it reflects the project as it is when the task runs,
     * not when this method is called; completion goes to NavigateAndRefresh on the UI scheduler.
     */
    override fun saveProject(toSave: Project) {
        // The modified flag is cleared before the task is even queued, so it does not wait for the
        // write's outcome.
        toSave.clearModified()
        taskRunner.run(ProjectAction.SAVE_PROJECT) {
            val projectData = DataLayer.instance!!.get(DataType.PROJECTS) as ProjectData
            val projectCopy = toSave.copy()
            Completable.fromAction(ProjectActionWriter(projectData, projectCopy))
                .subscribeOn(Schedulers.computation())
                .observeOn(AppController.getAppImplementation().uiScheduler())
                .subscribe(NavigateAndRefresh(this), SilentRecapErrorHandler(this))
        }
    }

    /**
     * Detaches every basic configuration from the live project, then saves only those removals;
     * configurations outside basicConfigurations() are left in place.
     */
    override fun saveEmptied(project: Project, recapOpenable: Boolean) {
        val removed = ArrayList<Configuration>()
        // Each configuration is recorded before it is removed, so the save step still knows what
        // to delete.
        for (configuration in project.basicConfigurations()) {
            removed.add(configuration)
            project.removeConfiguration(configuration.instanceId())
        }
        // Added and modified are empty, so the save only runs if something was removed and the
        // project is saved; a project with no basic configurations saves nothing and this callback
        // never fires.
        saveConfigurationChanges(
            project,
            emptyList(),
            emptyList(),
            removed,
            object : ProjectCallback<Project> {
                override fun call(emptiedProject: Project) {
                    // The host is notified only when the caller allowed it and the host currently
                    // holds a project; the projects refresh is invalidated either way.
                    if (recapOpenable && appContext.hasProject) {
                        appContext.onProjectEmptied(emptiedProject)
                    }
                    AppController.getAppImplementation().invalidate(RefreshTarget.PROJECTS)
                }
            },
            SaveErrorLogger
        )
    }

    /**
     * Builds a fresh session from the options and passes creation=false, so the DB path depends on
     * the version cache checks in prepareAndCreate; no follow-up callback is given.
     */
    override fun loadState(originState: ConfigurationSession, options: ProjectCreationInfo) {
        val stateCopy = originState.createSessionFrom(options)
        prepareAndCreate(stateCopy.project, false, object : ProjectCallback<Project> {
            override fun call(project: Project) {
                onProjectReady(project, false, null)
            }
        }
        )
    }

    override fun createFromState(
        originState: ConfigurationSession,
        options: ProjectCreationInfo
    ) {
        val stateCopy = originState.copy()
        // With multiple furnitures allowed, every configuration is dropped; otherwise only the
        // first key in the map's iteration order survives, e.g. keys [a, b, c] keep a and remove b
        // and c.
        if (originState.canAddMultipleFurnitures) {
            stateCopy.project.clearConfigurations()
        } else {
            // keep only the first configuration
            val iterator = stateCopy.project.configurations.keys.toList().iterator()
            if (iterator.hasNext()) {
                iterator.next()
            }
            while (iterator.hasNext()) {
                stateCopy.project.removeConfiguration(iterator.next())
            }
        }
        // Creation info is applied by the original session onto the copy's project, before the
        // copy is prepared.
        originState.applyCreationInfo(stateCopy.project, options)
        stateCopy.project.prepareForCreation(true, false, true)
        prepareAndCreate(stateCopy.project, false, object : ProjectCallback<Project> {
            override fun call(project: Project) {
                // Here this is the anonymous ProjectCallback object, not the ProjectManager.
                onProjectReady(project, false, CreatedStateCallback(this))
            }
        }
        )
    }

    /**
     * Only entry point that passes creation=true, so it takes the delete-hidden-then-create
     * pipeline in prepareAndCreate.
     */
    override fun createProject(project: Project) {
        prepareAndCreate(project, true, object : ProjectCallback<Project> {
            override fun call(created: Project) {
                onProjectReady(created, false, null)
            }
        }
        )
    }

    override fun saveProjectWithErrors(
        toSave: Project,
        apiErrorConsumer: ((Throwable) -> Unit)?
    ) {
        // Unsaved projects are skipped entirely; neither consumer is invoked.
        if (toSave.isSaved) {
            val savedProject = Project()
            taskRunner.run(ProjectAction.SAVE_PROJECT) {
                val projectData = DataLayer.instance!!.get(DataType.PROJECTS) as ProjectData
                val projectCopy = toSave.copy()
                // There is no observeOn here, unlike saveProject, so ProjectCopier, the error
                // consumer and ProjectSaveAction are not moved to the UI scheduler; errors go to
                // the caller's function wrapped in FunctionConsumer, or to SaveErrorLogger when
                // none is given.
                Flowable.create(ProjectSaveFlowable(projectData, projectCopy), BackpressureStrategy.BUFFER)
                    .subscribeOn(Schedulers.computation())
                    .onBackpressureBuffer()
                    .subscribe(
                        ProjectCopier(toSave),
                        apiErrorConsumer?.let { FunctionConsumer(it) } ?: SaveErrorLogger,
                        ProjectSaveAction(toSave)
                    )
            }
        }
    }

    override fun exportScreenshot(
        version: ProjectSendMode,
        source: Action
    ) {
        // The screenshot path needs a screenshot type and a 3D mode that is not using the camera;
        // otherwise export falls back to listeners with no file.
        if (version.screenshotType != null && !appContext.projectState.mode3d.useCamera()) {
            // Default camera settings are passed.
            val cameraConfig = CameraController.CameraSettings()
            appContext.getScreenshotState().export(version.screenshotType, source, cameraConfig, null)
        } else {
            exportFile(null, source)
        }
    }

    override fun applyWhitePageCapture(
        originState: ConfigurationSession,
        whitePage: WhitePageCapture,
        callback: ProjectCallback<Project>
    ) {
        val localState = originState.copy()
        // The existing white-page captures are replaced by the single given one.
        localState.project.environment().whitePageCaptures().clear()
        localState.project.environment().whitePageCaptures().set(whitePage)
        // The type must match, otherwise prepareAndCreate would clear the white-page captures just
        // set.
        localState.project.environment().setType(EnvironmentType.WHITEPAGE_CAPTURE)
        localState.project.prepareForCreation(false, false, true)
        prepareAndCreate(localState.project, false, object : ProjectCallback<Project> {
            override fun call(project: Project) {
                // mayBeInvisibleProject is true, so onProjectReady leaves the host's current
                // project id and save untouched.
                onProjectReady(project, true, callback)
            }
        }
        )
    }

    override fun onProjectReady(
        another: Project,
        mayBeInvisibleProject: Boolean,
        callback: ProjectCallback<Project>?
    ) {
        // Host-side updates need a current project, but the callback below still fires without
        // one.
        if (appContext.hasProject) {
            if (!mayBeInvisibleProject) {
                // The host's current project takes the new id before the new project is saved
                // through projectState.
                appContext.projectState.currentState.project.setId(another.id())
                appContext.projectState.saveProject(another, true)
            }
            val presenter = appContext.getPresenter()
            // In fullscreen the toolbox is hidden and redrawn.
            if (presenter.fullscreen) {
                presenter.toolbox = ToolboxMode.NO_TOOLBOX; presenter.refreshToolbox()
            }
        }
        if (callback != null) {
            callback.call(another)
        }
    }

    override fun saveBaseCapture(
        capture: BaseCapture,
        savingModes: Array<SavingMode>,
        errorConsumer: Consumer<Throwable>
    ) {
        // Only captures with a positive id are saved; others are ignored without calling
        // errorConsumer.
        if (capture.id() > 0) {
            taskRunner.run(ProjectAction.SAVE_BASE_CAPTURE) {
                val environments = DataLayer.instance!!.environments()
                val captureCopy = capture.copy()
                // No observeOn, so NavigateToProjectsAction runs off the UI scheduler.
                Completable.fromAction(SaveBaseCaptureAction(environments, captureCopy, savingModes))
                    .subscribeOn(Schedulers.computation())
                    .subscribe(NavigateToProjectsAction, errorConsumer)
            }
        }
    }

    override fun applyUserCapture(
        originState: ConfigurationSession,
        userCapture: UserCapture,
        callback: ProjectCallback<Project>
    ) {
        val localState = originState.copy()
        localState.project.environment().userCaptures().clear()
        // The user captures are reduced to the given one, mirroring applyWhitePageCapture.
        localState.project.environment().userCaptures().add(userCapture)
        // The type must match, otherwise prepareAndCreate clears the user captures again.
        localState.project.environment().setType(EnvironmentType.USER_CAPTURE)
        localState.project.prepareForCreation(false, false, true)
        prepareAndCreate(localState.project, false, object : ProjectCallback<Project> {
            override fun call(project: Project) {
                onProjectReady(project, true, callback)
            }
        }
        )
    }

    override fun exportFile(file: File?, source: Action) {
        // Forwards to every project-view listener; file is null when reached from
        // exportScreenshot.
        for (l in appContext.listeners.projectViewListeners) {
            l.exportFile(file, source)
        }
    }
    //////
    // Helper code
    //////
    override fun saveConfigurationChanges(
        project: Project,
        added: Collection<Configuration>,
        modified: Collection<Configuration>,
        removed: Collection<Configuration>,
        callback: ProjectCallback<Project>,
        errorConsumer: Consumer<Throwable>
    ) {
        // Unsaved projects are not written and the callback is never called.
        if (project.isSaved) {
            // back up the project
            val originalCopy = project.copy()
            // Set instances of Configurations that exist in the Project that will be copied
            val actuallyAdded: MutableList<Configuration> = ArrayList(added.size)
            for (config in added) {
                // Added configurations are resolved by instanceId against the copy, so the save
                // uses the copy's instances; a missing one throws IllegalArgumentException
                // synchronously, before any task is queued.
                val retainedInstance = originalCopy.getConfiguration(config.instanceId(), true)
                require(retainedInstance != null) { "Trying a save a project in which $config was added, but the project does not contain this configuration" }
                actuallyAdded.add(retainedInstance)
            }
            val actuallyModified: MutableList<Configuration> = ArrayList()
            // Modified configurations no longer in the project are dropped silently rather than
            // failing.
            for (config in modified) {
                val retainedInstance = originalCopy.getConfiguration(config.instanceId(), true)
                if (retainedInstance != null) {
                    actuallyModified.add(retainedInstance)
                }
            }
            // Nothing is queued when all three lists are empty.
            if (!actuallyAdded.isEmpty() || !actuallyModified.isEmpty() || !removed.isEmpty()) {
                // Removed configurations are passed as given, since they need not exist in the
                // project any more.
                val actuallyRemoved = removed
                // The same instance is handed to both CallbackThenNavigate and
                // ConfigurationsSavedAction.
                val savedProject = Project()
                taskRunner.run(ProjectAction.SAVE_PROJECT) {
                    val projectData = DataLayer.instance!!.get(DataType.PROJECTS) as ProjectData
                    Flowable.create(
                        SaveConfigurationsAction(
                            projectData,
                            actuallyRemoved,
                            originalCopy,
                            actuallyAdded,
                            actuallyModified
                        ),
                        BackpressureStrategy.BUFFER
                    )
                        .subscribeOn(Schedulers.computation())
                        .onBackpressureBuffer()
                        .observeOn(AppController.getAppImplementation().uiScheduler())
                        .subscribe(
                            CallbackThenNavigate(callback, savedProject),
                            errorConsumer,
                            ConfigurationsSavedAction(savedProject)
                        )
                }
            }
        }
    }

    fun prepareAndCreate(
        project: Project, creation: Boolean, callback: ProjectCallback<Project>
    ) {
        // The clone's id and each configuration's id are set to -1L, so it carries none of the
        // source's ids.
        val clone = project.copy()
        clone.setId(-1L)
        var name = clone.name()
        // An empty name is replaced by the localized default project name.
        if (name.isEmpty()) {
            name = Model.instance().text(Strings.PROJECT_DEFAULT_NAME)
            clone.setName(name)
        }
        // Environment data not matching the type is cleared, e.g. ROOM_3D keeps the room but
        // clears user and white-page captures; the white-page draft is always cleared.
        val type = clone.environment().type()
        if (type != EnvironmentType.USER_CAPTURE) {
            clone.environment().userCaptures().clear()
        }
        if (type != EnvironmentType.WHITEPAGE_CAPTURE) {
            clone.environment().whitePageCaptures().clear()
        }
        if (type != EnvironmentType.ROOM_3D) {
            clone.environment().room().clear()
        }
        clone.environment().whitePageDraft().clear()
        for (config in clone.allConfigurations()) {
            config.setId(-1L)
        }
        // Hidden projects are deleted first, then each id emitted by the create flowable is set on
        // the clone, and the callback gets the clone on completion.
        if (creation) {
            val projectIdConsumer = CreatedIdSetter(clone)
            taskRunner.run(ProjectAction.CREATE_PROJECT) {
                val projectData = DataLayer.instance!!.get(DataType.PROJECTS) as ProjectData
                Completable.fromAction(DeleteHiddenProjectAction(projectData))
                    .andThen(
                        Flowable.create(CreateProjectFlowable(projectData, clone), BackpressureStrategy.BUFFER)
                    )
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AppController.getAppImplementation().uiScheduler())
                    .subscribe(projectIdConsumer, SilentErrorHandler(this), ProjectCallbackRunner(callback, clone))
            }
        } else {
            val versionCache = DataLayer.instance!!.get(DataType.VERSION) as VersionCache
            // With projects disabled, the clone is returned without any DB write, except a
            // USER_CAPTURE project when user captures are enabled, which still falls through to be
            // persisted.
            if (!versionCache.areProjectsEnabled()) {
                if (type != EnvironmentType.USER_CAPTURE) {
                    callback.call(clone)
                    return
                }
                val versionCache1 = DataLayer.instance!!.get(DataType.VERSION) as VersionCache
                if (!versionCache1.isUserCapturesEnabled()) {
                    callback.call(clone)
                    return
                }
            }
            // Errors also reach the caller's callback, through CreatedProjectCallback.
            taskRunner.run(ProjectAction.CREATE_PROJECT) {
                val projectData = DataLayer.instance!!.get(DataType.PROJECTS) as ProjectData
                Completable.fromAction(CreateProjectAction(projectData, clone))
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AppController.getAppImplementation().uiScheduler())
                    .subscribe(CreatedProjectAction(clone, callback), CreatedProjectCallback(callback))
            }
            // Tracked when the task is queued, not when it completes, and only on this
            // non-creation path after the early returns.
            Analytics.trackAppEvent(AppEvent.CREATE_PROJECT)
        }
    }
}
