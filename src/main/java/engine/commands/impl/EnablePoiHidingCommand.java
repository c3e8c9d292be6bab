/*
 * Copies its own enabled field into the POI controller's innerBoxesEnabled when run; the command
 * is not recordable, and its undo does nothing.
 */
package engine.commands.impl;

import app.quadenix.room.layout.ViewerEngine;
import command.Command;

/**
 * Turns the hiding of occluded points of interest on or off: with it on, the POI controller casts
 * rays against the furnitures' inner boxes and shrinks the points that something hides.
 */
public class EnablePoiHidingCommand extends Command {

  /** Whether occluded points are hidden. */
  public boolean enabled;

  public EnablePoiHidingCommand(final ViewerEngine engine) {
    super(engine);
    name = "CmdEnablePoiHiding";
    recordable = false;
  }

  @Override
  public void apply() {
    engine.poiController.innerBoxesEnabled = enabled;
  }

  @Override
  public void undo() {
  }
}
