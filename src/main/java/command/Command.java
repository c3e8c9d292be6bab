/*
 * Defines the lifecycle every editor command follows when the queue runs it. A forward run calls
 * populateScene and then apply; an undo calls undo and then postLoad. Any failure goes either to
 * the bound errorHandler or back out to the caller. A forward run of a recordable command that
 * succeeds is pushed onto the undo stack of the shared CommandService queue, and onSuccess fires
 * after forward runs and undos alike. Subclasses override the four hooks and set name, recordable
 * and enabled in their constructors.
 */
package command;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.UnreferencedObjectException;

import app.quadenix.room.layout.ViewerEngine;
import app.ui.picking.errors.AccessoryLoadException;
import app.ui.picking.errors.LoadException;
import app.ui.picking.errors.NoFreeSpaceException;
import engine.commands.CommandService;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.io.FileNotFoundException;

/**
 * Base of every editor command: a change of the scene that the command queue runs on the render
 * thread. The UI fills a command's fields, hands it to {@link CommandService}, and hears back through
 * {@link #onSuccess} and {@link #errorHandler}.
 */
public abstract class Command {

  /**
   * Engine the command acts on.
   */
  public final ViewerEngine engine;

  /**
   * Name shown in logs.
   */
  public String name;

  /**
   * Number of queue updates to wait before running.
   */
  public int countdown;

  /**
   * Whether a run goes on the queue's undo stack; commands that only read or switch modes are not.
   */
  public boolean recordable = true;

  /**
   * Whether the command has work to do; loaders set it when built.
   */
  public boolean enabled;

  /**
   * Called on the render thread once the command ran; null when nobody waits.
   */
  public Function0<Unit> onSuccess;

  /**
   * Gets what the command threw; without one, the error goes on to the command queue.
   */
  public Function1<Throwable, Unit> errorHandler;

  public Command(final ViewerEngine engine) {
    this.engine = engine;
    // Defaults the log name to the class's simple name; subclasses replace it with their own name
    // after calling super.
    this.name = getClass().getSimpleName();
  }

  /**
   * Runs the command, or takes it back when undo is set. Loaders populate the scene before the
   * command applies and take their load back in {@link #postLoad()} on undo. A failure goes to the
   * error handler when one is bound; otherwise a load error of the command's own and any runtime
   * error are handed on as libGDX's runtime error, and they and the others reach the queue, which
   * logs and records them and goes on with the next command.
   */
  public final void run(final boolean undo)
      throws UnreferencedObjectException, FileNotFoundException, NoFreeSpaceException {
    try {
      // undo runs before postLoad, so the command's own reversal happens before its loaded objects
      // are taken back.
      if (undo) {
        undo();
        postLoad();
      } else {
        populateScene();
        apply();
      }
    } catch (final LoadException | AccessoryLoadException e) {
      // This clause is checked before the broader ones below, so these two load errors are wrapped
      // in GdxRuntimeException rather than reaching those clauses.
      if (errorHandler == null) throw new GdxRuntimeException(e);
      errorHandler.invoke(e);
      // With a handler bound, a failure ends the run here: the command is not recorded and
      // onSuccess is not called.
      return;
    } catch (final RuntimeException e) {
      // A GdxRuntimeException is rethrown as it is, so it is never wrapped twice; any other
      // runtime error is wrapped once.
      if (errorHandler == null) throw e instanceof GdxRuntimeException ? e : new GdxRuntimeException(e);
      errorHandler.invoke(e);
      return;
    } catch (final Exception e) {
      // The remaining checked errors (UnreferencedObjectException, FileNotFoundException,
      // NoFreeSpaceException) are rethrown unwrapped. Java allows throwing the caught Exception
      // here because the try body can only throw those declared types.
      if (errorHandler == null) throw e;
      errorHandler.invoke(e);
      return;
    }
    // Only forward runs are recorded; with no live service (instance null) the push is skipped,
    // but the command still counts as done.
    if (!undo && recordable && CommandService.instance != null) {
      CommandService.instance.queue.undoStack.push(this);
    }
    // Fires after an undo as well as after a forward run.
    if (onSuccess != null) onSuccess.invoke();
  }

  /**
   * Creates what the command loads, before {@link #apply()}.
   */
  public void populateScene() throws LoadException, AccessoryLoadException, NoFreeSpaceException {
  }

  /**
   * The change itself; loaders make theirs in {@link #populateScene()} instead.
   */
  public void apply() {
  }

  /**
   * Takes back what {@link #populateScene()} loaded (its objects, the accessories it attached) and
   * puts back the accessories it replaced: the loaders' undo.
   */
  public void postLoad() {
  }

  /**
   * Takes the change back; most commands cannot and leave it empty.
   */
  public void undo() {
  }

  @Override
  public String toString() {
    return name;
  }
}
