/*
 * Clears the floor manager's furniture selection and the POI controller's group selection in one
 * command that is kept off the undo stack.
 */
package engine.commands.impl;

import app.quadenix.room.layout.ViewerEngine;
import command.Command;

/**
 * Clears the selection of the scene: the selected furniture and the group the POI controller shows.
 */
public class ClearSelectionCommand extends Command {

  public ClearSelectionCommand(final ViewerEngine engine) {
    super(engine);
    name = "CmdClearSelection";
    recordable = false;
  }

  @Override
  public void apply() {
    engine.sceneContext.floorManager.updateSelection(null, false);
    // -1 ids select no group and no element, as when the render mode changes.
    engine.poiController.selectGroup(-1, -1, false, false);
  }
}
