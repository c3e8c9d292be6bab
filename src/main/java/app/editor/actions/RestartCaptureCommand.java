/*
 * When applied, this editor command first publishes the mask of the current capture editor, if one
 * is open. It then clears the result holder's last capture and the flooring state's pending
 * points. Its undo does nothing, so a restart is not reverted.
 */
package app.editor.actions;

import app.engine.scene.view.gdx.editor.CaptureEditors;
import app.quadenix.room.layout.ViewerEngine;
import command.Command;

/**
 * Starts the editor's capture over: the last capture it made and its pending points are dropped,
 * so the next result comes from a fresh capture.
 */
public class RestartCaptureCommand extends Command {

  public RestartCaptureCommand(final ViewerEngine editor) {
    super(editor);
    name = "CmdUpEditorRestart";
  }

  @Override
  public void apply() {
    // In the mask editor (its validation), the mask painted is published first.
    if (CaptureEditors.getCurrent() != null) CaptureEditors.getCurrent().validateMask();
    // The waiting subject stays: it gets the result of the restarted capture.
    engine.sceneSettings.result.capture = null;
    engine.flooringConfig.state.pending.clear();
  }

  @Override
  public void undo() {
  }
}
