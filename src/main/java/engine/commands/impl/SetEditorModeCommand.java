/*
 * Switches the render controller to editor mode through a static, package-visible helper, so other
 * commands in the package can switch to other modes. The helper notifies listeners in three full
 * passes and then stores the mode.
 */
package engine.commands.impl;

import app.quadenix.room.layout.ViewerEngine;
import app.ui.render.RenderController;
import app.ui.render.RenderModeListener;
import command.Command;

/**
 * Puts the 3D view into the furniture editor render mode, telling the render mode listeners as
 * the mode switch does. Not recordable: it only switches modes.
 */
public class SetEditorModeCommand extends Command {

  public SetEditorModeCommand(final ViewerEngine engine) {
    super(engine);
    name = "CmdSetEditorMode";
    recordable = false;
  }

  @Override
  public void apply() {
    switchTo(engine.renderModeHolder, RenderController.RenderMode.RENDER_MODE_EDITOR);
  }

  /**
   * Tells every listener of the change (changed, updated, left, each seeing the old mode), then
   * stores the new mode; nothing happens if the view is already in it.
   */
  static void switchTo(final RenderController controller, final RenderController.RenderMode mode) {
    // Switching to the current mode sends no events at all, so repeating the command changes
    // nothing.
    if (controller.mode == mode) return;
    for (final RenderModeListener listener : controller.listeners) {
      listener.onModeChanged(controller.mode, mode);
    }
    for (final RenderModeListener listener : controller.listeners) {
      listener.onModeUpdated(controller.mode, mode, null);
    }
    for (final RenderModeListener listener : controller.listeners) {
      listener.onModeLeft(controller.mode, mode);
    }
    // The mode is stored last, so controller.mode still holds the old mode during every listener
    // call. Each pass reaches all listeners before the next pass starts.
    controller.mode = mode;
  }
}
