/*
 * Creates the ViewerApplication when the fragment's view is made and hands it to libGDX's fragment
 * backend. With AR available it also opens an ARCore session and wraps the viewer in a delegating
 * listener that starts, feeds and stops AR around each frame; otherwise the viewer runs directly
 * with no tracking source. The fragment registers itself as the cached configurator on view
 * creation and clears that on destroy.
 */
package app.engine.start

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.analytics2.AppController
import app.analytics2.ConfiguratorDefaults
import app.main.core.logic.application.stores.project.Configurator
import app.tracking.AppTarget
import app.visualization.ar.ArSession
import com.badlogic.gdx.ApplicationListener
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.badlogic.gdx.backends.android.AndroidFragmentApplication
import com.google.ar.core.Session
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration

/**
 * The fragment that hosts the 3D view of the configurator: it runs the app's [ViewerApplication] in
 * libGDX's Android fragment, so the engine starts when the fragment is shown and stops with it. On
 * a device with ARCore, its [arSession] is the engine's tracking source and runs while the engine
 * is in AR; as the app's [Configurator], it tells whether it runs.
 */
class ViewerFragment : AndroidFragmentApplication(), Configurator {

    /** The libGDX application run by this fragment, made when its view is. */
    var application: ViewerApplication? = null

    var arSession: ArSession? = null

    private var arCoreSession: Session? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ar = if (ModelConfiguration.isARAvailable) {
            val session = Session(requireContext())
            arCoreSession = session
            ArSession(session, AppController.errorReporter())
        } else null
        arSession = ar
        AppController.cachedConfigurator = this
        // Viewer mode is on; ar?.tracker is null without AR, which makes this the plain 3D view.
        val viewer = ViewerApplication(ar?.tracker, true)
        application = viewer
        val config = AndroidApplicationConfiguration()
        if (ar == null) return initializeForView(viewer, config)
        // Each frame in AR reads ARCore's first; the session stops when AR is left or the screen pauses.
        return initializeForView(object : ApplicationListener by viewer {
            override fun create() {
                viewer.create()
                // The plane handler is set after create because the engine only exists once create
                // has run.
                viewer.engine.setPlaneHandlerType(AppTarget.FLOORING_APP)
            }

            override fun render() {
                if (viewer.renderController.mode.isAR) {
                    // start is called on every AR frame, not only on entering AR, so the session
                    // comes back after a pause has stopped it.
                    ar.start()
                    ar.update(viewer.engine)
                } else if (ar.isRunning) ar.stop()
                viewer.render()
            }

            override fun pause() {
                if (ar.isRunning) ar.stop()
                viewer.pause()
            }
        }, config)
    }

    override fun onDestroyView() {
        // Closing the ARCore session and dropping both references makes hasArSession false from
        // now on.
        arCoreSession?.close()
        arCoreSession = null
        arSession = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Cleared only if it still points at this fragment, so a newer fragment that registered
        // itself meanwhile stays registered.
        if (AppController.cachedConfigurator === this) AppController.cachedConfigurator = null
        super.onDestroy()
    }

    override fun hasArSession(): Boolean = arSession?.isRunning == true

    override fun isTutorialEnabled(): Boolean = ConfiguratorDefaults.factory().isTutorialEnabled()
}
