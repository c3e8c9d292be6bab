package app.editor.actions;

import app.quadenix.room.layout.ViewerEngine;
import app.scene.measure.MeasureStyle;
import command.Command;

/** Command to apply a {@link MeasureStyle}. */
public class ApplyFurnitureCommand extends Command {
  /** Style to be applied. */
  public MeasureStyle furniture;

  public ApplyFurnitureCommand(final ViewerEngine run) {
    super(run);
  }

  @Override
  public void apply() {
    // Passes the style to the furniture editor; undo does nothing.
    engine.sceneContext.placement.rebuild(furniture);
  }

  @Override
  public void undo() {
  }
}
