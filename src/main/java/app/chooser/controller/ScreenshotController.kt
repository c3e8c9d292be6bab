/*
 * Turns screenshot requests into engine commands that read the frame buffer, and reports their
 * outcome through two Rx subjects. takeScreenshot and export share one in-flight slot guarded by
 * state. A request sets WAITING_RESULT, and its command pushes a success or a failure into
 * results. subscribeToResults then stores the file on the main thread and returns the state to
 * IDLE. Script captures bypass both subjects, write straight to the script's file and hand control
 * back to the script controller.
 */
package app.chooser.controller

import app.animation.tween.CameraController
import app.editor.actions.SetShowGridCommand
import app.listeners.ActionListener
import app.services.ScreenshotGenerator
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import engine.commands.impl.SetCameraPoseCommand
import app.utils.share.ShareType
import app.configurator.load.PartChooserFragment
import app.configurator.load.ScreenshotFileMapper
import app.screenshot.ScreenshotRequest
import app.visualization.ar.ScreenshotView
import com.talrerel.quadenix.core.logic.main.MainLogic
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.PixmapIO
import com.badlogic.gdx.utils.ScreenUtils
import command.Command
import engine.commands.CommandService
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.PublishSubject
import java.io.File

/**
 * The configurator's screenshots: a request reads the 3D view's frame on the render thread and
 * saves it as ScreenshotFileMapper says (the device's pictures for the photo button); the file
 * and the controller's state reach the host on the UI thread, and the screens are told the
 * screenshot was saved (ScreenshotView.onScreenshotSaved: its preview shares it). The host keeps
 * [file] and [state] across a saved instance state.
 */
class ScreenshotController {

    /** Whether a screenshot is on its way. */
    enum class State { IDLE, WAITING_RESULT }

    /** The host while it is bound. */
    var controller: ConfiguratorHost? = null

    /** The last screenshot taken. */
    var file: File? = null

    /**
     * Every assignment is pushed into states, even one that repeats the current value;
     * subscribeToState drops the repeats with distinctUntilChanged.
     */
    var state: State = State.IDLE
        set(value) {
            field = value
            states.onNext(value)
        }

    /**
     * A BehaviorSubject hands its latest value to each new subscriber, and it starts at IDLE to
     * match the field's initial value.
     */
    private val states = BehaviorSubject.createDefault(State.IDLE)
    /**
     * A PublishSubject keeps nothing, so a result emitted while no one subscribes is lost; this is
     * why export subscribes before it asks for a screenshot.
     */
    private val results = PublishSubject.create<Pair<ShareType, Result<File>>>()

    /**
     * Asks the engine for the frame it renders next. [action] is the user action that asked for it;
     * [width] and [height] crop the frame from its lower left corner (the whole frame when null).
     */
    fun takeScreenshot(type: ShareType, action: ActionListener.Action?, width: Int?, height: Int?) {
        // Only one request runs at a time: a second one made while a result is awaited is dropped
        // without any callback.
        if (state == State.WAITING_RESULT) return
        // Without a command service nothing is queued and the state stays IDLE, so a later request
        // can still go through.
        val service = CommandService.instance ?: return
        // The file is named after the project and configuration shown when the user asked.
        val shown = controller?.projectState?.currentState
        val project = shown?.project
        val configuration = shown?.singleSelectedConfiguration
        // The state is set before the command is executed, so a repeat request made before the
        // frame is read is already refused.
        state = State.WAITING_RESULT
        service.execute(
            object : Command(service.viewer) {
                init {
                    name = "CmdScreenshot"
                    recordable = false
                }

                override fun apply() {
                    // Null sizes fall back to the back buffer: a width of 800 and a null height on
                    // a 1080 by 1920 buffer read an 800 by 1920 area.
                    val w = width ?: Gdx.graphics.backBufferWidth
                    val h = height ?: Gdx.graphics.backBufferHeight
                    val pixmap = ScreenUtils.getFrameBufferPixmap(0, 0, w, h)
                    // The mapper disposes of the pixmap once saved.
                    val job = PartChooserFragment.ScreenshotJob(
                        ScreenshotRequest(type, action), pixmap, project, configuration, w, h, "png",
                    )
                    // A failed save throws, and the error handler below reports it.
                    results.onNext(type to Result.success(ScreenshotFileMapper.apply(job)))
                }
            }.apply {
                // Failures go through the same subject as successes, so the subscriber still sets
                // the state back to IDLE; without this, every later request would be refused.
                errorHandler = { error -> results.onNext(type to Result.failure(error)) }
            },
        )
    }

    /**
     * Keeps each screenshot taken as [file], goes back to idle and tells the screens it was saved.
     */
    fun subscribeToResults(): Disposable =
        results
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { (_, result) ->
                result.onSuccess { file = it }
                // The state is reset on success and failure alike, and a failure keeps the
                // previous file.
                state = State.IDLE
                if (result.isSuccess) {
                    // Screens are told only on success, and the call carries no file.
                    MainLogic.views.filterIsInstance<ScreenshotView>().forEach { it.onScreenshotSaved() }
                }
            }

    // For unnamed/ScreenshotClickListener.java (the preview's share and delete).
    /** The last screenshot taken, or null. */
    fun latestScreenshot(): File? = file

    /** Follows the state, so a host bound again sees a screenshot still on its way. */
    fun subscribeToState(): Disposable =
        states
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { }

    // For ScriptController.
    /**
     * Readies the 3D view for a script's automatic shots: the grid is hidden, and a screenshot
     * still on its way is no longer waited for.
     */
    fun prepareScreenshots() {
        val service = CommandService.instance ?: return
        service.execute(
            SetShowGridCommand(service.viewer).apply {
                // The grid is switched off through an engine command and is not switched back on
                // here.
                enabled = false
            },
        )
        // A pending screenshot's result can still arrive later, and it then sets the file and the
        // state again through subscribeToResults.
        state = State.IDLE
    }

    /**
     * Takes a script's automatic shot of the configuration it loaded: the 3D view goes to
     * [viewerMode] and [camera], and the next frame is written to the file the script names for
     * [type]. The script then moves on to its next configuration; a failed shot is recorded as
     * the item's error, which moves on as well. [action] is the user action that asked for it.
     */
    fun captureScreenshot(
        type: ScreenshotGenerator.ScreenshotType,
        action: ActionListener.Action?,
        camera: CameraController.CameraSettings,
        viewerMode: Mode3d,
    ) {
        val host = controller ?: return
        val script = host.scriptController
        val service = CommandService.instance ?: return
        // The target file is chosen before the view changes, from the script's naming for this
        // type.
        val target = script.screenshotFile(type)
        // The mode, then the camera pose, then the capture command are issued in this order, so
        // that the frame read shows the requested view.
        host.setMode(viewerMode)
        service.execute(
            SetCameraPoseCommand(service.viewer).apply {
                this.camera = camera
            },
        )
        service.execute(
            object : Command(service.viewer) {
                init {
                    name = "CmdScriptScreenshot"
                    recordable = false
                }

                override fun apply() {
                    // The whole back buffer is read: script shots are never cropped, and they
                    // leave state and results untouched.
                    val pixmap = ScreenUtils.getFrameBufferPixmap(
                        0, 0, Gdx.graphics.backBufferWidth, Gdx.graphics.backBufferHeight,
                    )
                    // The pixmap is disposed whether or not the write succeeds, and a write
                    // failure still propagates out of apply afterwards.
                    try {
                        PixmapIO.writePNG(Gdx.files.absolute(target.absolutePath), pixmap)
                    } finally {
                        pixmap.dispose()
                    }
                    println("TalrerelScripts : Screenshot saved to ${target.absolutePath}")
                    script.scheduleNext { script.loadNextConfiguration(it) }
                }
            }.apply {
                // The error is handed to the script through post rather than recorded inside the
                // handler itself.
                errorHandler = { error -> script.post { script.recordError(error) } }
            },
        )
    }
    // For ProjectManager.kt (w4model).
    /**
     * Takes the picture of a project sent as [source] ([type] says where it goes in what is sent):
     * the scene is framed with [camera] first, then the frame is read, cropped to [size] (width,
     * height) from its lower left corner or whole when null. The file, or null when the picture
     * failed or another one was on its way, goes to the project service's export.
     */
    fun export(
        type: app.project.actions.ProjectSendMode.ScreenshotType,
        source: ActionListener.Action,
        camera: app.animation.tween.CameraController.CameraSettings,
        size: Pair<Int, Int>?,
    ) {
        // The accessory store is cast to the project service, which receives the exported file or
        // null.
        val projects = app.analytics2.AppController.instance!!.accessoryStore as app.project.actions.ProjectService
        val service = CommandService.instance
        // With no engine, or with a screenshot already awaited, the export is answered with null
        // at once and no picture is taken.
        if (service == null || state == State.WAITING_RESULT) {
            projects.exportFile(null, source)
            return
        }
        // The next result is this request's: takeScreenshot queues nothing while one is waiting.
        results
            .firstElement()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { (_, result) -> projects.exportFile(result.getOrNull(), source) }
        // The camera pose command is issued before takeScreenshot's capture command, so the frame
        // that is read is framed by camera.
        service.execute(engine.commands.impl.SetCameraPoseCommand(service.viewer).apply { this.camera = camera })
        // A size of Pair(512, 512) crops the frame to 512 by 512, while a null size passes nulls
        // and keeps the whole frame.
        takeScreenshot(ShareType.SCREENSHOT, source, size?.first, size?.second)
    }

    // For FileResultHandler, SilentErrorConsumer3 and SilentErrorInvoker.
    /** Runs [action] with the bound host's presenter; nothing while no host is bound. */
    fun reload(action: (app.chooser.controller.ui.ConfiguratorPresenterImpl) -> Unit) {
        (controller?.getPresenter() as? app.chooser.controller.ui.ConfiguratorPresenterImpl)?.let(action)
    }

    /** A screenshot file arrived from outside the engine: it is kept as [file], and the wait ends. */
    fun onScreenshotReceived(file: File) {
        this.file = file
        // Unlike a result from the engine, this tells no screen that a screenshot was saved.
        state = State.IDLE
    }
}
