/*
 * Writes the height into a static limit on the trackball controller, so the limit applies to every
 * trackball camera, not to one instance.
 */
package engine.commands.impl;

import app.animation.tween.TrackballController;
import app.quadenix.room.layout.ViewerEngine;
import command.Command;

/**
 * Sets the lowest height the orbiting camera may go down to, so that it stays above the floor.
 */
public class SetFloorHeightCommand extends Command {

  public float height;

  public SetFloorHeightCommand(final ViewerEngine engine) {
    super(engine);
    name = "CmdSetFloorHeight";
  }

  @Override
  public void apply() {
    TrackballController.minHeight = height;
  }
}
