/*
 * Stores the switch in a static field that outlives both the command and the engine; the command
 * is kept off the undo stack.
 */
package engine.commands.impl;

import app.quadenix.room.layout.ViewerEngine;
import command.Command;

/**
 * Turns the scaling of the whole scene by pinch on or off (a user setting). The engine holds no
 * scene-scale switch of its own, so the command keeps the choice where the input code can read it.
 */
public class EnableSceneScaleCommand extends Command {

  /** The last choice applied. */
  public static boolean sceneScaleEnabled;

  public EnableSceneScaleCommand(final ViewerEngine engine) {
    super(engine);
    name = "CmdEnableSceneScale";
    recordable = false;
  }

  @Override
  public void apply() {
    // Reads Command's inherited enabled flag, which starts false, so the caller must set it before
    // queueing.
    sceneScaleEnabled = enabled;
  }
}
