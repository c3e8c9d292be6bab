/*
 * Prepares the camera once a scene has loaded. When a scene holder exists, it may first reapply
 * visibility for the current render mode and stops the POI animation. If the controller is enabled
 * and has an orbit animator, it frames the scene's object bounds and computes a start position
 * from the saved pitch and radius. It then either places the camera at once or starts a parallel
 * tween timeline on the animator's tween manager. It writes the shared static anchor of
 * CameraOrbitAccessor before any tween is built.
 */
package app.editor.actions;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.math.Vector3;

import app.animation.tween.CameraController;
import app.animation.tween.CameraFraming;
import app.animation.tween.CameraInputController;
import app.animation.tween.CameraOrbitAccessor;
import app.quadenix.room.layout.ViewerEngine;
import collision.obb.OrientedBoundingBox;
import command.Command;

/** Command to animate the camera. */
public class AnimateLoadCommand extends Command {

  /**
   * If true, the camera is placed without animation.
   */
  public boolean reverse;

  /**
   * If true, the current render mode is applied to the scene first.
   */
  public boolean animate;

  /**
   * Sets the {@link AnimateLoadCommand}.
   *
   * @param run Will run this command.
   */
  public AnimateLoadCommand(final ViewerEngine run) {
    super(run);
    name = "CmdAnimateLoad";
  }

  @Override
  public void apply() {
    if (engine.sceneHolder != null) {
      if (animate) {
        engine.sceneContext.applyVisibility(engine.renderModeHolder.mode);
      }
      engine.poiController.stopAnimation();
      final CameraInputController controller = engine.sceneHolder;
      final boolean wasUndo = reverse;
      if (!controller.enabled) {
        // The visibility update and the POI animation stop above still happen when the controller
        // is disabled; only the camera placement is skipped.
        return;
      }
      final CameraController animator = controller.orbitManipulator.animator;
      if (animator != null) {
        // A zero duration sends control to the instant placement branch below, so reverse means no
        // animation.
        final float duration = wasUndo ? 0.0f : 4.0f;
        final CameraFraming bounds = animator.bounds;
        final CameraController.CameraSettings startControls = bounds.defaultTarget;
        final OrientedBoundingBox bBox = bounds.sceneState.getObjectsBounds();
        // Framing must run before getTargetPosition so that the target reflects the current object
        // bounds.
        bounds.frameBoundingBox(bBox);
        // Default camera position and direction
        final Vector3 position = new Vector3();
        animator.target.target = bounds.getTargetPosition(null);
        // Invalid bounds also fall back to instant placement, even when an animation was
        // requested.
        if (duration != 0f && bBox.isValid()) {
          float startPitch = startControls.pitch;
          // A locked camera starts from a fixed pitch
          if (startControls.isFirstPerson) {
            // A pitch of -10 becomes -60, while a pitch of -70 or lower becomes -30.
            if (startPitch > -60f) {
              startPitch = -60f;
            } else {
              startPitch = -30f;
            }
          }
          // Rotates unit Z about X by the pitch, then about Y by the radius used as a heading,
          // scales by the framed distance and offsets by the bounds target.
          position.set(0, 0, 1).rotate(Vector3.X, startPitch).nor().rotate(
              Vector3.Y,
              startControls.radius
            )
            .nor().scl(bounds.currentDistance).add(bounds.target);
          animator.target.setCameraVectors(
            position,
            animator.target.target.cpy().sub(position).nor(),
            bounds.up
          );
          // Set before the tweens are created so the accessor has the orbit centre when the
          // timeline updates.
          CameraOrbitAccessor.anchor = animator.target.target;
          if (startControls.isFirstPerson) {
            final Timeline timeline = Timeline.createParallel();
            final Tween heading = Tween.to(animator.target, 6, duration);
            // Adds 360 to the heading of the start position, so the tween ends one full turn from
            // where it starts.
            heading.target(CameraOrbitAccessor.headingOf(position) + 360f);
            timeline.push(heading);
            final Tween height = Tween.to(animator.target, 2, duration);
            height.target(bounds.cameraPosition.y);
            timeline.push(height);
            final Tween distance = Tween.to(animator.target, 7, duration);
            distance.target(bounds.currentDistance);
            timeline.push(distance);
            final Tween target = Tween.to(animator.target, 4, duration);
            final Vector3 targetPosition = animator.target.target;
            target.target(targetPosition.x, targetPosition.y, targetPosition.z);
            timeline.push(target);
            timeline.setCallbackTriggers(9);
            // Both branches attach a fresh listener from the animator and start on its tween
            // manager.
            timeline.setCallback(animator.new TweenEventListener());
            timeline.start(animator.tweens);
          } else {
            final Timeline timeline = Timeline.createParallel();
            final Tween heading = Tween.to(animator.target, 6, duration);
            final float startHeading = startControls.radius;
            // A start heading of 90 targets 450, while 200 stays at 200, so the target is always
            // at least 180.
            heading.target(startHeading < 180 ? startHeading + 360f : startHeading);
            timeline.push(heading);
            final Tween distance = Tween.to(animator.target, 7, duration);
            distance.target(bounds.currentDistance);
            timeline.push(distance);
            final Tween target = Tween.to(animator.target, 4, duration);
            final Vector3 targetPosition = animator.target.target;
            target.target(targetPosition.x, targetPosition.y, targetPosition.z);
            timeline.push(target);
            timeline.setCallbackTriggers(9);
            timeline.setCallback(animator.new TweenEventListener());
            timeline.start(animator.tweens);
          }
        } else {
          // Places the camera instantly with the unclamped pitch, offset from the animator target
          // rather than the bounds target.
          position.set(0, 0, 1).rotate(Vector3.X, startControls.pitch).nor()
            .rotate(Vector3.Y, startControls.radius).nor().scl(bounds.currentDistance)
            .add(animator.target.target);
          animator.target.setCameraVectors(
            position,
            animator.target.target.cpy().sub(position).nor(),
            bounds.up
          );
        }
      }
    }
  }

  @Override
  public void undo() {
  }
}
