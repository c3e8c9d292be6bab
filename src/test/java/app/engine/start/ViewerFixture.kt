package app.engine.start

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.badlogic.gdx.backends.android.AndroidFragmentApplication
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The activity that hosts the 3D view in the tests, as the configurator's activity does. */
class ViewerHostActivity : FragmentActivity(), AndroidFragmentApplication.Callbacks {
    override fun exit() {}
}

/** Starts the 3D view in its fragment and runs its frames on the main looper. */
object ViewerFixture {

    /** Shows a [ViewerFragment] and runs its first frames; the engine is made by then. */
    fun start(): ViewerApplication {
        val activity = Robolectric.buildActivity(ViewerHostActivity::class.java).setup().get()
        val fragment = ViewerFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        frames(2)
        return fragment.application!!
    }

    /** Runs [count] frames of 16 ms: queued commands first, then the engine. */
    fun frames(count: Int) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16L * count))
    }
}
