/*
 * Gives the app's screens static entry points into the 3D engine that need no command class of
 * their own: readiness checks, loading a mask and removing a model. isEnabled, isReady and
 * isAvailable each add one condition to the check before them, and all of them read the shared
 * CommandService.instance. applyMask and removeModel build a command for that service's viewer,
 * attach the caller's listener and error callback through CommandService.bind, and queue it. The
 * callbacks therefore fire later, on the render thread, when the queue runs the command.
 */
package command;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.UnreferencedObjectException;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.math.Vector3;

import app.editor.actions.LoadMaskCommand;
import app.editor.actions.UnloadCommand;
import engine.commands.CommandService;

/**
 * What the app's screens ask of the 3D engine outside of a single command: whether it can take
 * work, the mask of the frozen frame, removing a model; each goes through {@link CommandService}
 * as a command, and its end comes back through the callbacks given.
 */
public final class MaskSaver {

  /**
   * Gets the error that stopped a request.
   */
  public interface ErrorCallback {
    /**
     * Receives only Exceptions; the handler built by CommandService.bind rethrows any other
     * throwable rather than passing it here.
     */
    void onError(Exception e);
  }

  /**
   * Told once a request has been carried out by the engine.
   */
  public interface ModelLoadListener {
    void onLoaded();
  }

  private MaskSaver() {
  }

  /**
   * A 3D view is on screen with its engine.
   */
  public static boolean isEnabled() {
    // The lowest of the three checks; isReady and isAvailable both start from it.
    return CommandService.instance != null;
  }

  /**
   * The engine of the 3D view has been initialised and not disposed, so commands can reach its
   * scene.
   */
  public static boolean isReady() {
    // isEnabled is evaluated first, so the instance dereferences that follow never meet a null
    // service.
    return isEnabled() && CommandService.instance.initialised && CommandService.instance.viewer.sceneContext != null;
  }

  /**
   * The engine is ready and rendering, so what it computes (captures, masks) can be had.
   */
  public static boolean isAvailable() {
    return isReady() && CommandService.instance.running;
  }

  /**
   * Adds a quad of four corners, given around the face, with one normal.
   */
  public static void rect(
      final MeshPartBuilder builder,
      final Vector3 corner00,
      final Vector3 corner10,
      final Vector3 corner11,
      final Vector3 corner01,
      final Vector3 normal) {
    // Delegates unchanged to libGDX's MeshPartBuilder.rect, in the corner order 00, 10, 11, 01.
    builder.rect(corner00, corner10, corner11, corner01, normal);
  }

  /**
   * Loads the mask into the frozen frame; with no mask (null) the frozen frame, the capture's
   * photo, stays as it is.
   */
  public static void applyMask(final ModelLoadListener listener, final ErrorCallback errorCallback, final Pixmap mask) {
    // A null mask returns before anything is queued, so neither the listener nor the error
    // callback is ever called.
    if (mask == null) return;
    final CommandService service = CommandService.instance;
    final LoadMaskCommand command = new LoadMaskCommand(service.viewer);
    command.mask = mask;
    CommandService.bind(command, listener, errorCallback);
    service.execute(command);
  }

  /**
   * Removes a furniture, or with a target the accessory on that target of its anchor.
   *
   * @param target      type of the accessory to remove; null or empty removes the furniture
   * @param instanceId  id of the furniture
   * @param parentId    anchor the accessory hangs on
   * @param replacement whether another model takes the furniture's place, so the placement index
   *                    around it is rebuilt
   */
  public static void removeModel(
      final String target,
      final long instanceId,
      final long parentId,
      final boolean replacement,
      final ModelLoadListener listener,
      final ErrorCallback errorCallback) {
    final CommandService service = CommandService.instance;
    final UnloadCommand command = new UnloadCommand(service.viewer);
    command.accessoryType = target;
    command.furnitureId = instanceId;
    command.anchorId = parentId;
    command.removeAll = replacement;
    // A state applied without its models (2D only) holds furnitures the scene never got: removing
    // one of those leaves the scene as asked, so it counts as done.
    final boolean wholeFurniture = target == null || target.isEmpty();
    // The wrapper is built only when an error callback is given. With none, every failure,
    // including an UnreferencedObjectException for a whole furniture, goes on to the command
    // queue, and the listener is never called.
    CommandService.bind(command, listener, errorCallback == null ? null : e -> {
      // Example: with target "" an UnreferencedObjectException calls listener.onLoaded; the same
      // exception with a non-empty target goes to errorCallback.
      if (wholeFurniture && e instanceof UnreferencedObjectException) {
        if (listener != null) listener.onLoaded();
      } else {
        errorCallback.onError(e);
      }
    });
    service.execute(command);
  }
}
