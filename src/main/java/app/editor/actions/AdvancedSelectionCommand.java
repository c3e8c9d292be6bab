package app.editor.actions;

import app.quadenix.room.layout.ViewerEngine;
import app.render.scene.RenderSettings;
import app.render.ServiceLocator;
import command.Command;

/** Command to execute when enabling advanced selection mode. */
public class AdvancedSelectionCommand extends Command {

  /** Whether or not advanced selection will be used once the command is run. */
  public boolean enabled;

  /**
   * Inits the {@link AdvancedSelectionCommand}.
   *
   * @param run Will run this command.
   */
  public AdvancedSelectionCommand(final ViewerEngine run) {
    super(run);
    // Defaults to off, so a command run without setting the field leaves mesh mode for box mode.
    enabled = false;
    name = "CmdAdvancedSelection";
  }

  @Override
  public void apply() {
    if (enabled) {
      ServiceLocator.setRenderMode(RenderSettings.RenderMode.MESH_MODE);
    } else {
      // Disabling leaves mesh mode for box mode; other modes stay as they are.
      if (RenderSettings.renderMode == RenderSettings.RenderMode.MESH_MODE) {
        ServiceLocator.setRenderMode(RenderSettings.RenderMode.BOX_MODE);
      }
    }
  }

  @Override
  public void undo() {
  }
}
