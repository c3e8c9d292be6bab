/*
 * Runs queued commands once per update. Each pass empties the deque: a command whose countdown is
 * zero runs via run(false), and any other command has its countdown decremented and is held aside.
 * Held commands go back at the end of the pass. A listed exception is logged with the command text
 * and recorded, and the pass carries on with the next command. The undo and redo stacks are not
 * touched here.
 */
package command;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.UnreferencedObjectException;

import app.quadenix.room.layout.ScreenLifecycle;
import app.ui.picking.errors.NoFreeSpaceException;
import app.ui.picking.errors.PickAbortException;
import app.ui.picking.errors.PickException;
import app.ui.picking.errors.RuntimeExceptionHolder;
import app.util.ResourceHelper;

import java.io.FileNotFoundException;
import java.util.Stack;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Queue of commands about to be run. Commands with a countdown are delayed by one update per step.
 */
public class CommandQueue implements ScreenLifecycle {

  public final LinkedBlockingDeque<Command> commands = new LinkedBlockingDeque<>();

  public final Stack<Command> undoStack = new Stack<>();
  public final Stack<Command> redoStack = new Stack<>();

  @Override
  public void init() {
  }

  @Override
  public void resize(final int width, final int height) {
  }

  @Override
  public void onUpdate() {
    // Holding delayed commands aside stops the drain loop from seeing them again and looping
    // forever.
    final LinkedBlockingDeque<Command> skippedOnce = new LinkedBlockingDeque<>();
    // Any command added to the deque while this loop runs is also handled in the same pass.
    while (!commands.isEmpty()) {
      final Command command = commands.removeFirst();
      // A countdown of 2 makes the command run on the third update.
      if (command.countdown == 0) {
        try {
          command.run(false);
        } catch (GdxRuntimeException | UnreferencedObjectException | FileNotFoundException
                     | PickException | PickAbortException | NoFreeSpaceException e) {
          Gdx.app.error(
            "Command Flush",
            ResourceHelper
              .newBuilderFromString("[DO] error : ")
              .append(e.getMessage())
              .append(" on command : ")
              .append(command.toString())
              .toString()
          );
          e.printStackTrace();
          // Recording the exception lets the failure be handled after the update without stopping
          // the queue.
          RuntimeExceptionHolder.record(e);
        }
      } else {
        --command.countdown;
        skippedOnce.add(command);
      }
    }
    while (!skippedOnce.isEmpty()) {
      commands.add(skippedOnce.removeFirst());
    }
  }

  @Override
  public void onRender() {
  }

  @Override
  public void onShow() {
  }

  @Override
  public void onHide() {
  }

  @Override
  public void onPause() {
  }

  @Override
  public void onResume() {
  }

  @Override
  public void onDestroy() {
  }

  @Override
  public void setVisible(final boolean visible) {
  }
}
