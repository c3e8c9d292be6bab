/*
 * Resets the POI controller's viewer state when the controller exists, then switches the render
 * mode holder to viewer mode through SetEditorModeCommand; the command is not recordable.
 */
package engine.commands.impl;

import app.quadenix.room.layout.ViewerEngine;
import app.ui.render.RenderController;
import command.Command;

/**
 * Takes the 3D view out of the editor back to the plain viewer render mode and clears the
 * selection left from editing.
 */
public class ResetEditorCommand extends Command {

  public ResetEditorCommand(final ViewerEngine engine) {
    super(engine);
    name = "CmdResetEditor";
    recordable = false;
  }

  @Override
  public void apply() {
    // The controller can be null; the reset is then skipped, but the render mode still switches.
    if (engine.poiController != null) engine.poiController.resetViewer();
    SetEditorModeCommand.switchTo(engine.renderModeHolder, RenderController.RenderMode.RENDER_MODE_VIEWER);
  }
}
