// Stand-in for libGDX's Android backend fragment (gdx-backend-android), a renderer over a device's
// GL whose native libraries are built for Android ABIs and cannot load on a JVM. This fragment
// gives Gdx.app/graphics/gl/files/input from gdx-backend-headless (MockGraphics, a no-op GL20,
// HeadlessFiles with the desktop natives) and drives the app's ApplicationListener on the main
// looper: create and resize once its view is laid out while resumed, render every 16 ms while
// resumed, pause/resume/dispose with the fragment's lifecycle, and the view's touches to the
// app's InputProcessor. Nothing is drawn: the app's engine code runs, its pixels stay unmade.
package com.badlogic.gdx.backends.android

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import com.badlogic.gdx.Application
import com.badlogic.gdx.ApplicationListener
import com.badlogic.gdx.ApplicationLogger
import com.badlogic.gdx.Audio
import com.badlogic.gdx.Files
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Graphics
import com.badlogic.gdx.Input
import com.badlogic.gdx.LifecycleListener
import com.badlogic.gdx.Net
import com.badlogic.gdx.Preferences
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration
import com.badlogic.gdx.backends.headless.HeadlessFiles
import com.badlogic.gdx.backends.headless.HeadlessNativesLoader
import com.badlogic.gdx.backends.headless.HeadlessNet
import com.badlogic.gdx.backends.headless.HeadlessPreferences
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio
import com.badlogic.gdx.utils.Clipboard
import java.io.File

/**
 * A fragment that hosts a libGDX ApplicationListener. Subclasses call initializeForView from
 * onCreateView and return its view; the activity or parent fragment implements [Callbacks].
 */
open class AndroidFragmentApplication : Fragment(), Application {
    /** What the host does when the libGDX application calls Gdx.app.exit(). */
    interface Callbacks {
        fun exit()
    }

    private var callbacks: Callbacks? = null
    private var listener: ApplicationListener? = null
    private var graphics: ViewGraphics? = null
    private var input: ViewInput? = null
    private var surface: View? = null
    private val gl = MockGL20.create()
    /**
     * Internal and local paths resolve on the JVM's file system, not among the APK's assets and
     * app storage as in libGDX's AndroidFiles.
     */
    private val files = HeadlessFiles()
    private val audio = MockAudio()
    private val headlessNet: Net by lazy { HeadlessNet(HeadlessApplicationConfiguration()) }
    private val preferences = HashMap<String, Preferences>()
    private val clipboard = MemoryClipboard()
    private val lifecycleListeners = ArrayList<LifecycleListener>()
    // Filled from any thread, run by the next frame on the main looper.
    private val runnables = ArrayList<Runnable>()
    private val handler = Handler(Looper.getMainLooper())
    private val frame = Runnable { drawFrame() }
    private var created = false
    private var running = false
    private var resumePending = false
    private var logLevel = Application.LOG_INFO
    private var logger: ApplicationLogger = LogcatLogger()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        callbacks = parentFragment as? Callbacks ?: activity as? Callbacks
            ?: throw IllegalStateException("The host of an AndroidFragmentApplication must implement AndroidFragmentApplication.Callbacks")
    }

    /**
     * Sets Gdx up for [listener] and returns the view it renders into; the listener is created
     * on the first frame after that view is laid out, with the fragment resumed.
     */
    fun initializeForView(listener: ApplicationListener, config: AndroidApplicationConfiguration): View {
        HeadlessNativesLoader.load()
        this.listener = listener
        // A view made again (after onDestroyView) keeps the graphics and input, and the created app.
        val graphics = graphics ?: ViewGraphics(config, gl).also { graphics = it }
        val input = input ?: ViewInput().also { input = it }
        val view = SurfaceView(requireActivity(), input)
        graphics.view = view
        surface = view
        makeCurrent()
        return view
    }

    private fun makeCurrent() {
        Gdx.app = this
        Gdx.graphics = graphics
        Gdx.gl = gl
        Gdx.gl20 = gl
        Gdx.gl30 = null
        Gdx.gl31 = null
        Gdx.gl32 = null
        Gdx.files = files
        Gdx.input = input
        Gdx.audio = audio
        Gdx.net = headlessNet
    }

    override fun onResume() {
        super.onResume()
        if (listener == null) return
        makeCurrent()
        running = true
        resumePending = created
        schedule(0)
    }

    override fun onPause() {
        handler.removeCallbacks(frame)
        if (created && running) {
            makeCurrent()
            synchronized(lifecycleListeners) { lifecycleListeners.toList() }.forEach { it.pause() }
            listener?.pause()
        }
        running = false
        resumePending = false
        graphics?.resetTime()
        super.onPause()
    }

    override fun onDestroy() {
        handler.removeCallbacks(frame)
        if (created) {
            makeCurrent()
            synchronized(lifecycleListeners) { lifecycleListeners.toList() }.forEach { it.dispose() }
            listener?.dispose()
            created = false
        }
        surface = null
        super.onDestroy()
    }

    private fun schedule(delayMs: Long) {
        handler.removeCallbacks(frame)
        // Every listener call runs on the main looper, whereas libGDX's Android backend makes them
        // on its GL rendering thread, which drives frames itself.
        handler.postDelayed(frame, delayMs)
    }

    // One frame: create or resume, resize on a new view size, the posted runnables, then render.
    private fun drawFrame() {
        val listener = listener ?: return
        val graphics = graphics ?: return
        if (!running) return
        val view = surface
        // Not laid out yet: look again next frame.
        if (view == null || !view.isAttachedToWindow || view.width == 0 || view.height == 0) {
            schedule(FRAME_MS)
            return
        }
        makeCurrent()
        val resized = view.width != graphics.surfaceWidth || view.height != graphics.surfaceHeight
        // The size is known to Gdx.graphics already in create, as on a device.
        graphics.setSize(view.width, view.height)
        if (!created) {
            listener.create()
            created = true
            listener.resize(view.width, view.height)
        } else {
            if (resumePending) {
                synchronized(lifecycleListeners) { lifecycleListeners.toList() }.forEach { it.resume() }
                listener.resume()
            }
            if (resized) listener.resize(view.width, view.height)
        }
        resumePending = false
        graphics.beginFrame()
        val toRun = synchronized(runnables) { runnables.toList().also { runnables.clear() } }
        toRun.forEach { it.run() }
        listener.render()
        input?.endFrame()
        // A listener that paused the fragment from its render has nothing more to draw.
        if (running) schedule(FRAME_MS)
    }

    override fun getApplicationListener(): ApplicationListener? = listener
    override fun getGraphics(): Graphics? = graphics
    override fun getAudio(): Audio = audio
    override fun getInput(): Input? = input
    override fun getFiles(): Files = files
    override fun getNet(): Net = headlessNet
    override fun getType(): Application.ApplicationType = Application.ApplicationType.Android
    override fun getVersion(): Int = Build.VERSION.SDK_INT
    override fun getJavaHeap(): Long = Runtime.getRuntime().let { it.totalMemory() - it.freeMemory() }
    // No native GL heap here.
    override fun getNativeHeap(): Long = 0L

    override fun getPreferences(name: String): Preferences = synchronized(preferences) {
        preferences.getOrPut(name) {
            // Each name is a file under filesDir, read by HeadlessPreferences; libGDX's Android
            // backend keeps preferences in SharedPreferences of that name.
            HeadlessPreferences(files.absolute(File(requireContext().filesDir, "gdx-preferences/$name").path))
        }
    }

    override fun getClipboard(): Clipboard = clipboard

    override fun postRunnable(runnable: Runnable) {
        synchronized(runnables) { runnables.add(runnable) }
    }

    override fun exit() {
        handler.post { callbacks?.exit() }
    }

    override fun addLifecycleListener(listener: LifecycleListener) {
        synchronized(lifecycleListeners) { lifecycleListeners.add(listener) }
    }

    override fun removeLifecycleListener(listener: LifecycleListener) {
        synchronized(lifecycleListeners) { lifecycleListeners.remove(listener) }
    }

    override fun log(tag: String, message: String) {
        if (logLevel >= Application.LOG_INFO) logger.log(tag, message)
    }

    override fun log(tag: String, message: String, exception: Throwable) {
        if (logLevel >= Application.LOG_INFO) logger.log(tag, message, exception)
    }

    override fun error(tag: String, message: String) {
        if (logLevel >= Application.LOG_ERROR) logger.error(tag, message)
    }

    override fun error(tag: String, message: String, exception: Throwable) {
        if (logLevel >= Application.LOG_ERROR) logger.error(tag, message, exception)
    }

    override fun debug(tag: String, message: String) {
        if (logLevel >= Application.LOG_DEBUG) logger.debug(tag, message)
    }

    override fun debug(tag: String, message: String, exception: Throwable) {
        if (logLevel >= Application.LOG_DEBUG) logger.debug(tag, message, exception)
    }

    override fun setLogLevel(logLevel: Int) {
        this.logLevel = logLevel
    }

    override fun getLogLevel(): Int = logLevel

    override fun setApplicationLogger(applicationLogger: ApplicationLogger) {
        logger = applicationLogger
    }

    override fun getApplicationLogger(): ApplicationLogger = logger

    /** The view the listener "renders" into: it draws nothing and hands its touches to Gdx.input. */
    private class SurfaceView(context: Context, private val input: ViewInput) : View(context) {
        override fun onTouchEvent(event: MotionEvent): Boolean {
            input.onTouch(event)
            return true
        }
    }

    /** Gdx logs go to logcat, as on a device (Robolectric's ShadowLog under tests). */
    private class LogcatLogger : ApplicationLogger {
        override fun log(tag: String, message: String) { Log.i(tag, message) }
        override fun log(tag: String, message: String, exception: Throwable) { Log.i(tag, message, exception) }
        override fun error(tag: String, message: String) { Log.e(tag, message) }
        override fun error(tag: String, message: String, exception: Throwable) { Log.e(tag, message, exception) }
        override fun debug(tag: String, message: String) { Log.d(tag, message) }
        override fun debug(tag: String, message: String, exception: Throwable) { Log.d(tag, message, exception) }
    }

    /** Gdx's clipboard, kept in memory. */
    private class MemoryClipboard : Clipboard {
        /**
         * Held only in this object; libGDX's Android backend reads and writes the system
         * clipboard, which is shared with other apps.
         */
        private var contents: String? = null
        override fun hasContents(): Boolean = !contents.isNullOrEmpty()
        override fun getContents(): String? = contents
        override fun setContents(content: String?) {
            contents = content
        }
    }

    private companion object {
        // A 60 Hz display.
        const val FRAME_MS = 16L
    }
}
