package app.configurator.model

import app.analytics2.AppController
import app.settings.AppSettings.FlagKey as FeatureFlag
import app.chooser.controller.ConfiguratorHost
import app.configurator.load.ScheduledTasks
import app.configurator.presenter.ToolboxView
import app.crash.report.CrashReporter
import app.data.db.DataLayer
import app.project.state.ProjectController
import app.tracking.Tracking
import app.catalog.tasks.VersionCache
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration

/**
 * Manages the AR state according to the current project state and the AR activity.
 */
class ArStateController(val host: ConfiguratorHost) {
    /**
     * Each controller owns its own task schedule.
     */
    val arSession = ScheduledTasks()

    /**
     * The current project data.
     */
    fun data(): ProjectController =
        AppController.getInterfaceStore().getProjectStoreState()

    /**
     * Updates the current Ar user context [force] boolean indicates
     * if [arState] should be applied irrespective to current Ar state.
     */
    fun setArState(arState: ArState, force: Boolean) {
        // Every public entry point returns early when AR is disabled, so none of them touches the
        // project data in that case.
        if (!ModelConfiguration.isARAvailable) {
            return
        }

        val data = data();

        // Without force, setting the same state again does nothing and the callbacks are not shown
        // twice.
        if (!force && data.arState == arState) {
            return
        }

        data.arState = arState
        data.callbacks.onViewUpdated()
    }

    /**
     * Updates the current Ar tutorial state.
     * [force] boolean indicates if [tutorialState] should be applied irrespective to current
     * Ar tutorial state. */
    fun setTutorialState(tutorialState: TutorialState, force: Boolean) {
        if (!ModelConfiguration.isARAvailable) {
            return
        }

        val data = data();

        // Callbacks fire only on a real change, or when force is set.
        if ( force || data.tutorialState != tutorialState) {
            data.tutorialState = tutorialState
            data.callbacks.onViewUpdated()
        }
    }

    /**
     * End the Ar first load tutorial and resume the normal experience.
     */
    fun endFirstLoadTutorial(): Boolean {
        if (!ModelConfiguration.isARAvailable) {
            return false
        }

        val tutorialState = data().tutorialState
        // Only FIRST_LOAD_FINISHED can be ended; any other tutorial state leaves it unchanged and
        // returns false.
        if (tutorialState == TutorialState.FIRST_LOAD_FINISHED) {
            setTutorialState(TutorialState.IDLE, false)
            return true
        }
        return false
    }

    /**
     * Updates the Ar state according to [arEvent].
     * [force] boolean indicates if [arEvent] should be applied irrespective to current Ar state.
     */
    fun onArEvent(arEvent: Tracking.TrackingPhase, force: Boolean) {
        if (!ModelConfiguration.isARAvailable) {
            return
        }

        val data = data();

        // The tracking phase is stored before refreshing, because updateArState reads it back from
        // the data.
        data.searchState = arEvent;

        data.callbacks.onRefresh();

        updateArState(force);
    }

    /**
     * Updates the Ar state and the tutorial state after the first load.
     */
    fun onFirstLoadReady() {
        if (!ModelConfiguration.isARAvailable) {
            return
        }

        updateArState(false)

        // With no configurations in the project, the tutorial stays in its waiting state until a
        // later call.
        if (data().currentState.project.allConfigurations().isEmpty())  {
            return
        }

        if (data().tutorialState == TutorialState.WAITING_FOR_FIRST_LOAD) {
            if (AppController.getAppImplementation().isEnabled(
                    FeatureFlag.NEEDS_3D_TUTORIAL)) {
                setTutorialState(TutorialState.FIRST_LOAD_FINISHED, false)
            } else {
                setTutorialState(TutorialState.IDLE, false)
            }
        }
    }

    /**
     * Sets the render mode and updates the Ar state.
     * [force] boolean indicates if [renderMode] should be applied irrespective to current Ar state.
     */
    fun setRenderMode(renderMode: Short, force: Boolean) {
        if (!ModelConfiguration.isARAvailable) {
            return
        }

        data().renderMode = renderMode;

        updateArState(force);
    }

    /**
     * Shows automatic help if needed.
     */
    fun showAutoHelp() {
        if (!ModelConfiguration.isARAvailable) {
            return
        }

        // Nothing happens while the first-load tutorial is still shown, so the toolbox mode is
        // left as it is.
        if (data().tutorialState === TutorialState.FIRST_LOAD_FINISHED) return

        AppController.instance!!.toolboxView.setMode(ToolboxView.ToolboxMode.NO_TOOLBOX)

        if (data().tutorialState === TutorialState.IDLE) {
            setTutorialState(TutorialState.FIRST_LOAD_FINISHED, false)
        }
    }

    /**
     * Updates the Ar user state.
     * @param force boolean indicates if forcing this update.
     */
    fun updateArState(force: Boolean) {
        // Only camera modes derive an AR state; in other modes this call changes nothing.
        if (data().mode3d.useCamera()) {

            // Products still loading count as furniture, so the needs-furniture state does not
            // flash during a load.
            val hasFurniture = data().currentState.project.basicConfigurations().isNotEmpty() ||
                host.modelState.state.areProductsCurrentlyLoading(host.projectState);

            if (!hasFurniture) {
                // This throws if the data layer instance is not yet set.
                val multimeubleEnabled = (DataLayer.instance!!
                    .get(DataLayer.DataType.VERSION) as VersionCache).isMultimeubleEnabled;
                // With no furniture, AR_NEEDS_FURNIURE is shown only when multi-furniture is
                // enabled; otherwise the tracking phase decides.
                if (multimeubleEnabled) {
                    setArState (ArState.AR_NEEDS_FURNIURE, force);
                    return;
                }
            }

            when (data().searchState) {
                Tracking.TrackingPhase.INITIALIZING -> setArState(ArState.AR_INITIALIZING, force);
                Tracking.TrackingPhase.SEARCHING -> setArState(ArState.AR_SEARCHING, force);

                Tracking.TrackingPhase.TRACKING -> {
                    // Tracking counts as having furniture when render mode is 2 or Vuforia data is
                    // needed; otherwise the user is asked to click.
                    if (data().renderMode.toInt() == 2 ||
                        ModelConfiguration.isVuforiaDataNeeded) {
                        setArState(ArState.AR_TRACKING_WITH_FURNITURE, force)
                        if (AppController.getAppImplementation().isEnabled(
                                FeatureFlag.ENABLE_AUTO_HELP_IN_AR)) {
                            showAutoHelp()
                        }
                    } else {
                        setArState(ArState.AR_TRACKING_NEEDS_CLICK, force);
                    }
                }
                else -> CrashReporter.ReportConfig(
                    CrashReporter.ReportType.SILENT,
                        IllegalStateException("Unknown AR state received")).report()
            }
        }
    }

    /**
     * List of available Ar states.
     */
    enum class ArState {
        IDLE, AR_TRACKING_NEEDS_CLICK, AR_TRACKING_WITH_FURNITURE, AR_NEEDS_FURNIURE,
        AR_INITIALIZING, AR_SEARCHING, WHITE_PAGE_EDITION_STEP1, WHITE_PAGE_EDITION_STEP2,
        WHITE_PAGE_CAMERA
    }

    /**
     * List of available Ar tutorial states.
     */
    enum class TutorialState {
        IDLE, FIRST_LOAD_FINISHED, WAITING_FOR_FIRST_LOAD
    }
}
