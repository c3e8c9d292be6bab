package app.editor.actions;

import app.quadenix.room.layout.ViewerEngine;
import app.scene.tool.ObjectTool;
import app.ui.input.TouchController;
import command.Command;

/** Command to set the shadow flag of the touch controller's tools. */
public class EnableShadowsCommand extends Command {

  /** {@link EnableShadowsCommand} shadow state. If true, will be enabled. */
  public boolean enabled;

  /**
   * Setup the base command.
   *
   * @param run Will run this command.
   */
  public EnableShadowsCommand(final ViewerEngine run) {
    super(run);
    name = EnableShadowsCommand.class.getName();
  }

  @Override
  public void apply() {
    // Each tool may be absent; only the ones present get the shadow flag, and with no controller
    // nothing changes.
    final TouchController controller = engine.touchController;
    if (controller != null) {
      final ObjectTool primary = controller.panTool;
      if (primary != null) {
        primary.shadowEnabled = enabled;
      }
      final ObjectTool secondary = controller.upTool;
      if (secondary != null) {
        secondary.shadowEnabled = enabled;
      }
      final ObjectTool tertiary = controller.rotateTool;
      if (tertiary != null) {
        tertiary.shadowEnabled = enabled;
      }
    }
  }

  @Override
  public void undo() {
  }
}
