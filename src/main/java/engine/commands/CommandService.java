/*
 * Connects the UI to the 3D engine through one static instance that holds the command queue and
 * the viewer. Static helpers build load and mode commands, bind the caller's callbacks to them and
 * queue them with execute. Nothing runs at call time; the queue runs each command later, on the
 * render thread. The class also hands out the streams observers read: selection subjects that
 * belong to the current view, found through the instance, and app-wide static subjects that
 * outlive any view. MaskSaver's readiness checks read the initialised and running flags.
 */
package engine.commands;

import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;

import app.visualization.parametric.ModelFileRef;
import app.capture.ViewCapture;
import app.editor.actions.AnimateLoadCommand;
import app.editor.actions.LoadModelCommand;
import app.editor.actions.LoadParamCommand;
import app.editor.result.ResultHolder;
import app.quadenix.room.layout.ViewerEngine;
import app.subject.BaseSubject;
import app.subject.Subject;
import app.subject.ValueSubject;
import app.capture.flow.Point2;
import app.configurator.presenter.ConfigOpenRequest;
import app.poi.controller.PoiController;
import app.text.util.Pair2;
import app.tracking.Tracking;
import com.badlogic.gdx.utils.LongArray;
import com.talrerel.quadenix.core.utils.transform.Transformations;
import command.Command;
import command.CommandQueue;
import command.MaskSaver;
import kotlin.Unit;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * How commands reach the 3D engine: the UI builds a command for {@link #viewer} and hands it to
 * {@link #execute(Command)}; the queue runs it on the render thread at the next frame. Results
 * come back through the subjects given out here.
 */
public class CommandService {

  /**
   * The service of the 3D view on screen; null while there is none.
   */
  public static CommandService instance;

  /**
   * The queue every command is added to; Command.run also pushes recordable commands onto this
   * queue's undo stack.
   */
  public final CommandQueue queue;

  /**
   * Engine commands are built for.
   */
  public final ViewerEngine viewer;

  /**
   * Set once the engine ran its init, so its scene has its managers.
   */
  public boolean initialised;

  /**
   * Set while the 3D view is resumed and renders frames.
   */
  public boolean running;

  public CommandService(final CommandQueue queue, final ViewerEngine viewer) {
    this.queue = queue;
    this.viewer = viewer;
  }

  /**
   * Queues the command; it runs at the next update of the queue.
   */
  public void execute(final Command command) {
    // Only adds the command to the list; nothing runs here, so no callback ever fires during this
    // call.
    queue.commands.add(command);
  }

  /**
   * Subject that the editor's next result goes to, once a GetEditorResultCommand runs; each call
   * starts a new wait.
   */
  public static BaseSubject<ViewCapture> upEditorResult() {
    // The holder's subject is replaced, so anyone observing the subject from an earlier call no
    // longer gets the next result.
    final ResultHolder result = instance.viewer.sceneSettings.result;
    result.subject = new ValueSubject<>();
    return result.subject;
  }

  /**
   * Loads model files into the scene. A file that is not there fails the call at once, before
   * anything is queued.
   *
   * @param replacement whether the models take the place of removed ones, so the scene is not
   *                    centred again around them
   */
  public static void loadModels(
      final List<Model3D<File>> models,
      final boolean replacement,
      final MaskSaver.ModelLoadListener listener,
      final MaskSaver.ErrorCallback errorCallback) throws FileNotFoundException {
    final LoadModelCommand command = new LoadModelCommand(instance.viewer);
    // Every file is checked before the command is queued, so one missing file means none of the
    // models is queued, not even those already added to the command.
    for (final Model3D<File> model : models) {
      // A model with no file passes the check and is added as it is.
      if (model.modelFile != null && !model.modelFile.exists()) {
        throw new FileNotFoundException(model.modelFile.getAbsolutePath());
      }
      command.addModel(model);
    }
    // Example: replacement true leaves centerScene false, so the scene keeps its current centring.
    command.centerScene = !replacement;
    bind(command, listener, errorCallback);
    instance.execute(command);
  }

  /**
   * Loads parametric models (cupboards and their doors) into the scene.
   */
  public static void loadPartModels(
      final List<ModelFileRef<File>> models,
      final MaskSaver.ModelLoadListener listener,
      final MaskSaver.ErrorCallback errorCallback) throws FileNotFoundException {
    final LoadParamCommand command = new LoadParamCommand(instance.viewer);
    for (final ModelFileRef<File> model : models) {
      // data is cast to File and given the same existence check as in loadModels.
      if (model.data != null && !((File) model.data).exists()) {
        throw new FileNotFoundException(((File) model.data).getAbsolutePath());
      }
      command.addModel(model);
    }
    bind(command, listener, errorCallback);
    instance.execute(command);
  }

  /**
   * Frames the scene for the user to work with it: with animate, the scene takes the current render
   * mode and the camera orbits onto it; with reverse, the camera is placed at once.
   */
  public static void setInteractionMode(final boolean animate, final boolean reverse) {
    // No callbacks are bound, so the caller is never told when the command runs, and a failure
    // goes on to the queue.
    final AnimateLoadCommand command = new AnimateLoadCommand(instance.viewer);
    command.animate = animate;
    command.reverse = reverse;
    instance.execute(command);
  }

  /**
   * Hands the end of the command to the callbacks: the listener once it ran, the error callback if
   * it failed; errors that are not exceptions go on to the queue.
   */
  public static void bind(
      final Command command,
      final MaskSaver.ModelLoadListener listener,
      final MaskSaver.ErrorCallback errorCallback) {
    // Only callbacks that are not null are set, so passing null leaves in place any handler the
    // command already had.
    if (listener != null) {
      command.onSuccess = () -> {
        listener.onLoaded();
        return Unit.INSTANCE;
      };
    }
    if (errorCallback != null) {
      // When called from Command.run, error is always an Exception, because run only catches
      // Exceptions.
      command.errorHandler = error -> {
        if (error instanceof Exception) {
          errorCallback.onError((Exception) error);
        } else {
          throw (Error) error;
        }
        return Unit.INSTANCE;
      };
    }
  }
  // For ConfiguratorHost.kt: the streams of the 3D view's state that the host observes once the
  // view is displayed. The selections are the view's own subjects; the others are app-wide
  // subjects that the engine's parts emit to when the user acts in the view, so an observer added
  // before a view exists still gets what a later view publishes.

  /** Tracking phase of the view finder (searching for the floor, tracking...). */
  public static final Subject<Tracking.TrackingPhase> VIEW_FINDER = new Subject<>();
  /** A configuration the user moved in the view: (instance id, its new transformations). */
  public static final Subject<Pair2<Long, Transformations>> TRANSFORMATIONS = new Subject<>();
  /** A configuration point tapped in the view. */
  public static final Subject<ConfigOpenRequest.ConfigPointInfo> CONFIG_POINTS = new Subject<>();
  /** An info point tapped in the view: (configuration instance id, internal POI name). */
  public static final Subject<Pair2<Long, String>> INFO_POINTS = new Subject<>();
  /** Whether the view shows configuration points; the last value is replayed. */
  public static final ValueSubject<Boolean> CONFIG_POINTS_ENABLED = new ValueSubject<>();
  /** Whether the view shows info points; the last value is replayed. */
  public static final ValueSubject<Boolean> INFO_POINTS_ENABLED = new ValueSubject<>();
  /** A tap on the photo of the white page editor, in photo coordinates. */
  public static final Subject<Point2> WHITE_PAGE_CLICKS = new Subject<>();
  /** The white page outline as the editor moved it, corner by corner. */
  public static final Subject<Point2[]> WHITE_PAGE_PATHS = new Subject<>();

  /**
   * The ids of the furniture selected in the view ({-1} when none). Without a view the stream is
   * one that never emits.
   */
  public static BaseSubject<LongArray> selectionStatus() {
    // Without a view, or before its scene context exists, each call makes a new Subject. An
    // observer that subscribes then never receives selections, even after a view appears.
    return instance != null && instance.viewer.sceneContext != null
        ? instance.viewer.sceneContext.floorManager.snapshot
        : new Subject<LongArray>();
  }

  /**
   * The node the POI controller focused: (furniture root id, node id), (-1, -1) when none. Without
   * a view (or before its POI controller is made) the stream is one that never emits.
   */
  public static BaseSubject<PoiController.NodeId> accessorySelectionStatus() {
    // The POI controller can still be null after the view exists; that case also gets a fresh
    // Subject that never emits.
    final PoiController poiController = instance != null ? instance.viewer.poiController : null;
    return poiController != null ? poiController.pendingIds : new Subject<PoiController.NodeId>();
  }

  /**
   * Returns the app-wide subject, the same object on every call, so an observer can subscribe
   * before any view exists.
   */
  public static BaseSubject<Tracking.TrackingPhase> viewFinderStatus() {
    return VIEW_FINDER;
  }

  public static BaseSubject<Pair2<Long, Transformations>> transformationStatus() {
    return TRANSFORMATIONS;
  }

  public static BaseSubject<ConfigOpenRequest.ConfigPointInfo> modeConfigStatus() {
    return CONFIG_POINTS;
  }

  public static BaseSubject<Pair2<Long, String>> modeInfoStatus() {
    return INFO_POINTS;
  }

  public static BaseSubject<Boolean> configStatus() {
    return CONFIG_POINTS_ENABLED;
  }

  public static BaseSubject<Boolean> infoStatus() {
    return INFO_POINTS_ENABLED;
  }

  public static BaseSubject<Point2> whitePageClickResults() {
    return WHITE_PAGE_CLICKS;
  }

  public static BaseSubject<Point2[]> whitePagePathChanges() {
    return WHITE_PAGE_PATHS;
  }
}
