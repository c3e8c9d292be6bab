package app.editor.actions;

import app.animation.tween.CameraInputController;
import app.animation.tween.TrackballController;
import app.quadenix.room.layout.ViewerEngine;
import command.Command;

/**
 * Camera zoom command.
 */
public class CameraZoomCommand extends Command {

  /**
   * Zoom value applied to the camera controllers.
   */
  public float value;

  /**
   * Camera zoom factor.
   */
  public float factor;

  /**
   * Setup the base command.
   *
   * @param run Will run this command.
   */
  public CameraZoomCommand(final ViewerEngine run) {
    super(run);
  }

  @Override
  public void apply() {
    final CameraInputController holder = engine.sceneHolder;
    // With no scene holder the command does nothing; without an orbit manipulator only the
    // holder's limits change.
    if (holder != null) {
      holder.minZoom = value;
      holder.maxZoom = factor;
      final TrackballController manipulator = holder.orbitManipulator;
      if (manipulator != null) {
        // The animator zoom scale is inversely proportional to the factor: a factor of 2 gives
        // 2.88. A factor of 0 gives an infinite scale.
        manipulator.animator.lift = 5.76f / factor;
        manipulator.idleDelay = value;
        // Called after the minimum zoom is set so the limiter uses the new value.
        manipulator.idleTimer.reset();
      }
    }
  }

  @Override
  public void undo() {
  }
}
