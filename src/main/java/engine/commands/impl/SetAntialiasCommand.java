/*
 * Holds an antialiasing choice in a static field that the renderer reads. apply copies the enabled
 * value inherited from the base command, so the last command applied wins.
 */
package engine.commands.impl;

import app.quadenix.room.layout.ViewerEngine;
import command.Command;

/**
 * Turns antialiasing of the 3D view on or off (a user setting). The engine holds no antialias
 * state of its own, so the command keeps the choice where the renderer can read it.
 */
public class SetAntialiasCommand extends Command {

  /** The last choice applied; read by whoever sets up the frame buffers. */
  public static boolean antialiasEnabled;

  public SetAntialiasCommand(final ViewerEngine engine) {
    super(engine);
    name = "CmdSetAntialias";
    recordable = false;
  }

  @Override
  public void apply() {
    antialiasEnabled = enabled;
  }
}
