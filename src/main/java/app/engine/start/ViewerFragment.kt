package app.engine.start

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.badlogic.gdx.backends.android.AndroidFragmentApplication

/**
 * The fragment that hosts the 3D view of the configurator: it runs the app's [ViewerApplication] in
 * libGDX's Android fragment, so the engine starts when the fragment is shown and stops with it.
 */
class ViewerFragment : AndroidFragmentApplication() {

    /** The libGDX application run by this fragment, made when its view is. */
    var application: ViewerApplication? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val viewer = ViewerApplication(null, true)
        application = viewer
        val config = AndroidApplicationConfiguration()
        return initializeForView(viewer, config)
    }
}
