/*
 * Plays a device and its user around the app in one Robolectric test and prints what each screen
 * shows. start serves the catalog on a local port, launches the launcher activity and runs the
 * steps in order. Every activity the app starts or finishes is mirrored on a back stack, which
 * follow keeps in lifecycle order: it pauses, stops, restarts and delivers results as the system
 * would. After each step, settle alternates two phases. quiet runs the main looper until
 * activities, the looper and the named worker threads are still. frames draws the shown windows
 * and gives camera previews their surfaces. show then prints the front activity, the dialogs, the
 * 3D scene and any new toast.
 */
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Checkable
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import api.connection.ApiConnection
import catalogserver.CatalogServer
import app.ar.scene.ArTracker
import host.DeviceCamera
import host.arDevice
import host.device
import host.floor
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.material.button.MaterialButton
import engine.commands.CommandService
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Duration
import javax.imageio.ImageIO

/**
 * The app's start, run as a user would run it (README: `mvn -o -B -q -Pstart -Dsteps="..." test`):
 * the catalog server stand-in on 127.0.0.1, the manifest's launcher activity driven to resumed,
 * every activity and dialog the app opens followed, then the steps of `-Dsteps` (`;` between):
 * `tap:<text, id name or image button's drawable name>`, `type:<id name>=<text>`, `back`, `menu:<id name>`, `wait[:<seconds>]`,
 * `touch:<id name>[=<x>,<y>]`, `drag:<id name>[=<x>,<y>]`, and the device's `grant`, `plane`, `shoot`,
 * `scan:<code>`, `link:<uri>`.
 * After the launch and after each step it lets the app settle and prints the front activity and
 * the texts on screen as a tree. It only plays the host and the user: all it prints, the app computed.
 */
@RunWith(org.robolectric.RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w411dp-h891dp-xxhdpi", shadows = [DeviceCamera::class, DeviceCamera.Session::class, DeviceCamera.Picture::class])
class Start {
    /** One activity of the back stack, with how it was started (for its result). */
    private class Entry(val controller: ActivityController<out Activity>, val requestCode: Int, val intent: Intent) {
        val activity: Activity get() = controller.get()
        /**
         * True while the entry is resumed. launch clears it when a new activity covers the entry,
         * and follow sets it again when the entry returns to the front.
         */
        var resumed = true
    }

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * The app's activities in start order; the last one is in front.
     */
    private val stack = ArrayList<Entry>()
    /**
     * ShadowToast's count as of the last show, so only toasts shown since then are printed.
     */
    private var toasts = 0
    /**
     * SurfaceViews already given a surface, so each view's callbacks hear surfaceCreated once.
     */
    private val withSurface = HashSet<View>()

    @Test
    fun start() {
        val server = CatalogServer()
        val port = server.start(0)
        app.getSharedPreferences(ApiConnection.PREFERENCES, Context.MODE_PRIVATE).edit()
            .putString(ApiConnection.URL_KEY, "http://127.0.0.1:$port/").commit()
        ApiConnection.reset()
        device(app)
        // -Dar=true adds the AR device on top of the plain one.
        if (System.getProperty("ar") == "true") arDevice(app)
        try {
            // Request code -1: the launcher activity never gets a result back.
            launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!, -1)
            settle()
            show("launch")
            // Steps are split on ';', trimmed, and empty ones dropped: "tap:OK; ;back" runs
            // tap:OK, then back.
            System.getProperty("steps").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }.forEach { step ->
                if (stack.isEmpty()) error("the app is closed: no screen for '$step'")
                run(step)
                settle()
                show(step)
            }
        } finally {
            // The server stops even when a step's error ends the test as failed.
            server.stop()
        }
    }

    private fun run(step: String) {
        val (verb, arg) = step.split(':', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
        val dialog = topDialog()
        val root = dialog?.window?.decorView ?: front().activity.window.decorView
        when (verb) {
            // A finger takes only what is on screen (not a pager's page beside it).
            "tap" -> tap(root, find(root) { matches(it, arg) && it.getGlobalVisibleRect(android.graphics.Rect()) } ?: error("no visible view '$arg'"))
            "type" -> arg.split('=', limit = 2).let { (id, text) ->
                // As a finger on the field (by its id name, else by its hint; with no name, the one that has the focus): it takes the focus, then the text is typed.
                ((if (id.isEmpty()) root.findFocus() else find(root) { it is EditText && (idName(it) == id || it.hint?.toString() == id) }) as? EditText ?: error("no field '$id'"))
                    .apply { requestFocus() }.setText(text)
            }
            // A finger down and up at a point of the view (its centre by default): the 3D view takes touches, not clicks.
            "touch" -> finger(root, arg) { _, x, y -> listOf(x to y) }
            // A finger from the view's centre to a point of it (a quarter of its width to the right by default).
            "drag" -> finger(root, arg) { view, x, y ->
                val (fromX, fromY) = view.width / 2f to view.height / 2f
                // Without '=', the centre passed in is ignored and the drag ends a quarter of the
                // width to the right. A 400 x 200 view then gets x 200, 225, 250, 275, 300, all at
                // y 100.
                val (toX, toY) = if (arg.contains('=')) x to y else fromX + view.width / 4f to fromY
                (0..4).map { fromX + (toX - fromX) * it / 4 to fromY + (toY - fromY) * it / 4 }
            }
            "back" -> if (dialog != null) dialog.onBackPressed() else front().activity.onBackPressed()
            "menu" -> clickMenu(arg)
            "scroll" -> arg.split('=', limit = 2).let { parts ->
                (find(root) { idName(it) == parts[0] } as? androidx.recyclerview.widget.RecyclerView ?: error("no list '${parts[0]}'"))
                    .let { it.scrollToPosition(parts.getOrNull(1)?.toInt() ?: ((it.adapter?.itemCount ?: 1) - 1)) }
            }
            "wait" -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(arg.toLongOrNull() ?: 3))
            // The user allows what the permission dialog asked for.
            "grant" -> front().activity.let { activity ->
                val request = shadowOf(activity).lastRequestedPermission ?: error("no permission asked")
                // The permissions are granted before the callback, so a permission check inside
                // onRequestPermissionsResult already finds them granted.
                shadowOf(app).grantPermissions(*request.requestedPermissions)
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    IntArray(request.requestedPermissions.size) { android.content.pm.PackageManager.PERMISSION_GRANTED })
            }
            // The device's camera sees a floor: ARCore's session finds it.
            "plane" -> (CommandService.instance!!.viewer.contextualVisibility.trackingSource as ArTracker).session.addPlane(floor())
            // The device's back camera takes the picture the app asked for: a plain 64 x 48 one.
            "shoot" -> DeviceCamera.takePicture(ByteArrayOutputStream().also {
                // A new TYPE_INT_RGB image has all pixels zero, so the picture is black.
                ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", it)
            }.toByteArray())
            // The scanner's camera sees the barcode.
            "scan" -> if (CameraSource.started?.showBarcodes(Barcode(arg)) != true) error("no camera scanning")
            // Another app opens the link: the system starts the activity the manifest declares for it.
            "link" -> launch(Intent(Intent.ACTION_VIEW, Uri.parse(arg)), -1)
            else -> error("unknown step '$step'")
        }
    }

    /** A finger on the view of id name `arg` (before any `=x,y`), through the points [path] gives from the view and `x,y` (its centre by default). */
    private fun finger(root: View, arg: String, path: (View, Float, Float) -> List<Pair<Float, Float>>) {
        // "map=10,20" puts the point at (10, 20) in the view's own coordinates. Anything other
        // than exactly two numbers after '=' falls back to the centre.
        val name = arg.substringBefore('=')
        val view = find(root) { idName(it) == name } ?: error("no view '$name'")
        val (x, y) = arg.substringAfter('=', "").split(',').mapNotNull { it.trim().toFloatOrNull() }.takeIf { it.size == 2 }
            ?.let { it[0] to it[1] } ?: (view.width / 2f to view.height / 2f)
        val points = path(view, x, y)
        val now = SystemClock.uptimeMillis()
        // The events go straight to the view, so no view on top can take them; they come 20 ms
        // apart.
        points.forEachIndexed { i, (px, py) ->
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20L * i, if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE, px, py, 0))
        }
        // UP comes 60 ms after the last MOVE slot. One point gives DOWN at 0 and UP at 80; drag's
        // five points give MOVEs at 20 to 80 and UP at 160.
        points.last().let { (px, py) -> view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20L * points.size + 60, MotionEvent.ACTION_UP, px, py, 0)) }
    }

    /** Taps [view] as a finger would: a down and up through [root]'s window at its centre, so the view on top takes it. */
    private fun tap(root: View, view: View) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        // Window coordinates: a 100 x 40 view at (20, 300) is tapped at (70, 320).
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        val now = SystemClock.uptimeMillis()
        // Sent through root, so hit-testing gives the tap to whatever lies on top at that point,
        // and a covered view misses it.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        // UP comes 80 ms after DOWN, a short press well under the platform's default long-press
        // timeout.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, x, y, 0))
    }

    /** A menu item by id name: in a toolbar on screen, else in the activity's options menu. */
    private fun clickMenu(name: String) {
        // getIdentifier returns 0 for an unknown name. The framework's ids, such as home, are
        // tried second.
        val id = app.resources.getIdentifier(name, "id", app.packageName).takeIf { it != 0 }
            ?: app.resources.getIdentifier(name, "id", "android").takeIf { it != 0 } ?: error("no id '$name'")
        val activity = front().activity
        val toolbar = find(activity.window.decorView) {
            (it as? androidx.appcompat.widget.Toolbar)?.menu?.findItem(id) != null ||
                (it as? android.widget.Toolbar)?.menu?.findItem(id) != null
        }
        val menu = (toolbar as? androidx.appcompat.widget.Toolbar)?.menu ?: (toolbar as? android.widget.Toolbar)?.menu
        // Three tries in turn: the toolbar's menu, then the options menu Robolectric recorded,
        // then clickMenuItem. The step fails only when all three fail.
        if (menu?.performIdentifierAction(id, 0) != true && shadowOf(activity).optionsMenu?.performIdentifierAction(id, 0) != true) {
            if (!shadowOf(activity).clickMenuItem(id)) error("no menu item '$name'")
        }
    }

    /**
     * Throws NoSuchElementException on an empty stack; start checks for that before each step.
     */
    private fun front() = stack.last()

    private fun launch(intent: Intent, requestCode: Int) {
        // An implicit intent counts only when it resolves to an activity of this app.
        val cls = intent.component?.className
            ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo?.takeIf { it.packageName == app.packageName }?.name
        // Any intent that resolves elsewhere or to nothing is printed and never enters the stack.
        if (cls == null) return println("(leaves the app: $intent)")
        // CLEAR_TASK only marks the older entries as finishing. follow destroys them later and,
        // since they are not in front, restarts nothing for them.
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) stack.forEach { it.activity.finish() }
        val below = stack.lastOrNull()?.takeIf { !it.activity.isFinishing && it.resumed }
        // The activity below is paused, the new one is set up to resumed, then the one below is
        // stopped: the order in which a covering activity takes over.
        below?.controller?.pause()
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(Class.forName(cls) as Class<Activity>, intent).setup()
        below?.let { it.controller.stop(); it.resumed = false }
        stack.add(Entry(controller, requestCode, intent))
    }

    /** Starts the activities the app asked for and closes those it finished, until none is left to do. */
    private fun follow(): Boolean {
        var changed = false
        while (true) {
            // Only the front activity's requests are read, and reading removes each one. An
            // activity started here has its own requests read on the next turn, once it is in
            // front.
            val started = stack.lastOrNull()?.let { shadowOf(it.activity).nextStartedActivityForResult }
            if (started != null) { launch(started.intent, started.requestCode); changed = true; continue }
            // The topmost finishing entry, in front or not. Several finished at once are handled
            // one per turn, from the top down.
            val finished = stack.lastOrNull { it.activity.isFinishing } ?: return changed
            changed = true
            // An entry already stopped by a newer one only needs destroying.
            if (finished.resumed) finished.controller.pause().stop()
            finished.controller.destroy()
            val wasFront = finished === stack.last()
            stack.remove(finished)
            val next = stack.lastOrNull()
            // The entry below comes back only when the front one has left and it is not already
            // resumed. A finish deeper in the stack changes nothing on screen.
            if (!wasFront || next == null || next.resumed) continue
            next.controller.restart()
            // Only requests of 0 or more return a result. For example, B started for result 7 that
            // calls setResult and finish gives A onActivityResult(7, B's code, B's data), between
            // A's restart and its resume.
            if (finished.requestCode >= 0) shadowOf(finished.activity).let {
                shadowOf(next.activity).internalCallDispatchActivityResult(null, finished.requestCode, it.resultCode, it.resultIntent)
            }
            next.controller.resume().postResume()
            next.resumed = true
        }
    }

    /** Lets the app settle after a step: its work runs until quiet, then the step's animations play. */
    private fun settle() = repeat(2) { quiet(); frames() }

    /** Runs the main looper while the app's background threads work, until both are quiet (at most 30 s). */
    private fun quiet() {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 30_000
        // Counts consecutive unchanged rounds; four of them, each with a 50 ms sleep, mean about
        // 200 ms of calm.
        var quiet = 0
        while (quiet < 4 && System.currentTimeMillis() < end) {
            looper.idle()
            // Any change made by follow, work still queued on the looper, or a busy worker thread
            // sets the count back to zero.
            quiet = if (follow() || !looper.isIdle || workersBusy()) 0 else quiet + 1
            Thread.sleep(50)
        }
        // Running out of time is printed rather than thrown, so the next step still runs.
        if (quiet < 4) println("(still busy after 30 s)")
    }

    /** Half a second of frames, each window drawn as a display draws it (a drawer slides, a page turns, lists lay out). */
    private fun frames() = repeat(30) {
        // 30 frames of 16 ms move the looper's clock on by 480 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        // Drawing into a bitmap runs each view's onDraw. Both sides are at least 1 because a
        // bitmap cannot have a zero side.
        windows().forEach { it.draw(Canvas(Bitmap.createBitmap(maxOf(it.width, 1), maxOf(it.height, 1), Bitmap.Config.ARGB_8888))) }
        windows().forEach { surfaces(it) }
    }

    /** The display gives a camera preview on screen its surface, once: a texture view's texture, a surface view's surface. */
    private fun surfaces(view: View) {
        // A texture view gets a texture only while it has none, is shown and has a listener, so
        // the listener hears of it once. The reported size is at least 1 x 1.
        if (view is TextureView && view.surfaceTexture == null && view.isShown) view.surfaceTextureListener?.let { listener ->
            view.setSurfaceTexture(SurfaceTexture(0))
            listener.onSurfaceTextureAvailable(view.surfaceTexture!!, maxOf(view.width, 1), maxOf(view.height, 1))
        }
        if (view is SurfaceView && view.isShown && withSurface.add(view)) shadowOf(view).fakeSurfaceHolder.let { holder ->
            holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        }
        // Recursion follows visible children only, so a preview in a closed drawer or an
        // off-screen page is served once it shows.
        if (view is ViewGroup) children(view).forEach { surfaces(it) }
    }

    /**
     * Only the front activity's window and the showing dialogs are drawn; activities underneath
     * get no frames.
     */
    private fun windows() = stack.takeLast(1).map { it.activity.window.decorView } +
        ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }

    /**
     * Only running or blocked threads count. Pool threads parked waiting for work do not, so an
     * idle pool never holds quiet back.
     */
    private fun workersBusy() = Thread.getAllStackTraces().keys.any { thread ->
        thread !== Thread.currentThread() && WORKERS.matches(thread.name) &&
            (thread.state == Thread.State.RUNNABLE || thread.state == Thread.State.BLOCKED)
    }

    private fun topDialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }

    private fun show(step: String) {
        println("\n== $step ==")
        if (stack.isEmpty()) return println("(the app is closed)")
        println("activity ${front().activity.javaClass.name}")
        print(front().activity.window.decorView, 1)
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { dialog ->
            println("dialog ${dialog.javaClass.name}")
            print(dialog.window!!.decorView, 1)
        }
        // The 3D view's scene, when one runs: the furnitures loaded into it.
        CommandService.instance?.takeIf { it.initialised && front().activity.javaClass.name.contains("Visualization") }
            ?.let { service ->
                println("3D scene: ${service.viewer.sceneContext.roomObjects.map { "${it.furnitureId} ${it.name}" }}")
                // The photo behind the scene, when one is set.
                service.viewer.textureHolder.texture?.let { println("background photo: ${it.width} x ${it.height}") }
            }
        // Only the latest toast's text is printed, even when several were shown since the last
        // step.
        if (ShadowToast.shownToastCount() > toasts) println("toast \"${ShadowToast.getTextOfLatestToast()}\"")
        toasts = ShadowToast.shownToastCount()
    }

    /** The views on screen that show something, indented under the ones that hold them. */
    private fun print(view: View, depth: Int) {
        val line = describe(view)
        if (line != null) println("  ".repeat(depth) + line)
        // Indentation grows only under a view that printed a line, so silent containers add no
        // depth.
        if (view is ViewGroup) children(view).forEach { print(it, if (line != null) depth + 1 else depth) }
    }

    /** A group's visible children: not a closed drawer, not a pager's page off screen. */
    private fun children(group: ViewGroup) = (0 until group.childCount).map { group.getChildAt(it) }.filter { child ->
        child.visibility == View.VISIBLE && when (group) {
            is DrawerLayout -> (child.layoutParams as DrawerLayout.LayoutParams).gravity == Gravity.NO_GRAVITY || group.isDrawerVisible(child)
            is ViewPager -> child.getGlobalVisibleRect(Rect())
            else -> true
        }
    }

    /**
     * Builds lines such as Button #ok "OK" or RecyclerView #list (12 items): the class, then the
     * id name, then the parts in a fixed order.
     */
    private fun describe(view: View): String? {
        val parts = ArrayList<String>()
        (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { parts.add("\"$it\"") }
        (view as? TextView)?.hint?.takeIf { it.isNotEmpty() && (view.text.isNullOrEmpty()) }?.let { parts.add("hint \"$it\"") }
        view.contentDescription?.takeIf { it.isNotEmpty() }?.let { parts.add("desc \"$it\"") }
        drawableName(view)?.let { parts.add("image $it") }
        // MaterialButton implements Checkable even when it cannot be checked, so it shows a box
        // only when isCheckable is true.
        if (view is Checkable && (view !is MaterialButton || view.isCheckable)) parts.add(if (view.isChecked) "[x]" else "[ ]")
        when (view) {
            is RecyclerView -> parts.add("(${view.adapter?.itemCount ?: 0} items)")
            is AdapterView<*> -> parts.add("(${view.adapter?.count ?: 0} items)")
            is ViewPager -> parts.add("(page ${view.currentItem + 1} of ${view.adapter?.count ?: 0})")
        }
        // A view with nothing to show still prints when it is clickable and has an id, so a tap
        // step can name it.
        if (parts.isEmpty() && !(view.isClickable && view.id != View.NO_ID)) return null
        return view.javaClass.simpleName + (idName(view)?.let { " #$it" } ?: "") + parts.joinToString("") { " $it" }
    }

    /**
     * Ids made at runtime have no resource entry, so the lookup's NotFoundException becomes null.
     */
    private fun idName(view: View): String? =
        if (view.id == View.NO_ID) null else runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull()

    /**
     * Text and content description must match whole and with the same case.
     */
    private fun matches(view: View, target: String) = idName(view) == target || drawableName(view) == target ||
        (view as? TextView)?.text?.toString() == target || view.contentDescription?.toString() == target

    /** An image button's drawable by its resource name, as the device's shadow of the drawable knows it. */
    private fun drawableName(view: View): String? = (view as? ImageButton)?.drawable
        ?.let { shadowOf(it).createdFromResId }?.takeIf { it > 0 }?.let { runCatching { view.resources.getResourceEntryName(it) }.getOrNull() }

    /** The first visible view under [view] that [test] accepts. */
    private fun find(view: View, test: (View) -> Boolean): View? =
        if (test(view)) view else (view as? ViewGroup)?.let { children(it) }?.firstNotNullOfOrNull { find(it, test) }

    companion object {
        /** The threads the app's background work runs on: RxJava, executors, coroutines, OkHttp, Glide, AsyncTask. */
        private val WORKERS = Regex("Rx.*|pool-.*|DefaultDispatcher.*|OkHttp .*|glide-.*|AsyncTask.*|catalog-server")

        /** Runs the start outside Maven too: `java -cp <test classpath> Start`. */
        @JvmStatic
        fun main(args: Array<String>) {
            System.setProperty("robolectric.bindRealServices", "true")
            // The process exits 0 when the test passed and 1 otherwise, so scripts can check the
            // result.
            System.exit(if (JUnitCore.runClasses(Start::class.java).wasSuccessful()) 0 else 1)
        }
    }
}
