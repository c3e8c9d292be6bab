/*
 * Set camera, then run apply: it hands the setup's pixmap to the engine and, only when the engine
 * accepts it, gives every contextual object the setup to restore.
 */
package app.ui.engine.commands;

import app.quadenix.room.layout.ViewerEngine;
import app.report.Listener;
import app.ui.camera.CameraSetup;
import command.Command;

/**
 * Puts a capture behind the scene: the photo of {@link #camera} becomes the frozen background and
 * the scene's contextual objects take the camera it was taken with.
 */
public class BackgroundCommand extends Command {

  /** The photo and camera to show; nothing is done while it is null. */
  public CameraSetup camera;

  public BackgroundCommand(final ViewerEngine engine) {
    super(engine);
    name = "CmdBackground";
    // Showing a capture is not a scene edit the user can undo.
    recordable = false;
  }

  @Override
  public void apply() {
    // Read once, so the null check and both uses see the same setup even if the field changes.
    final CameraSetup setup = camera;
    if (setup == null) return;
    // Outside the modes that show a frozen frame the background is left as it is.
    if (engine.captureFrozenFrame(setup.getPixmap())) {
      for (final Listener object : engine.contextualObjects) {
        object.restore(setup);
      }
    }
  }

  /**
   * Nothing to undo, since the command is not recordable.
   */
  @Override
  public void undo() {
  }
}
