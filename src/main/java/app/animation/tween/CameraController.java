package app.animation.tween;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;

import input.dispatch.Listener;
import input.dispatch.ListenerHub;
import app.poi.controller.PoiController;

/**
 * Moves the trackball camera with tweens and notifies its listeners about tween events.
 */
public class CameraController extends ListenerHub implements Disposable {

  /**
   * circleIn starts slowly and speeds up toward the end.
   */
  public final Interpolation easing = Interpolation.circleIn;
  /**
   * Extra yaw in degrees added while easing towards the target.
   */
  public float lift = 1.92f;
  /**
   * Every blend in updatePosition uses min(1, progress / 2), so it reaches the full effect at
   * progress 2; for example, progress 1 gives circleIn(0.5).
   */
  public float progress;
  public SmoothingLevel smoothing;

  public final TrackballController target;
  public final PoiController scene;
  public final TweenManager tweens;
  public final CameraFraming bounds;

  /**
   * Box from which camera flies from.
   */
  public final BoxCorners fromSettings;

  /**
   * Box from which to see the target.
   */
  public final BoxCorners toSettings;


  /**
   * Creates the controller for the given trackball, registers the trackball and the measure
   * overlay as listeners and registers the orbit tween accessor.
   *
   * @param target The trackball to glide around.
   * @param scene  The room entities will be displayed in.
   */
  public CameraController(final TrackballController target, final PoiController scene) {
    this.target = target;
    this.scene = scene;
    this.bounds = target.framing;
    tweens = new TweenManager();
    fromSettings = new BoxCorners();
    toSettings = new BoxCorners();
    smoothing = SmoothingLevel.MODERATE;

    // The trackball and the measure overlay get start, end and finish events.
    listeners.add(target);
    listeners.add(bounds.sceneState.placement);
    // Registers the orbit accessor for every TrackballController, and replaces any accessor set
    // before.
    Tween.registerAccessor(TrackballController.class, new CameraOrbitAccessor());
  }

  /**
   * Stops the camera tweens and notifies all listeners.
   */
  public void finish() {
    tweens.killAll();
    for (final Listener listener : listeners) {
      listener.onCancel();
    }
    // Finishing hands control of the trackball back.
    target.enabled = true;
  }

  public void updatePosition(final Vector3 camPos, final Vector3 camDir) {
    // Pulls the target toward the scene center by the eased fraction each call, so repeated calls
    // converge.
    target.target.add(
        bounds.getSceneBoundingBox().center.cpy()
            .sub(target.target)
            .scl(easing.apply(Math.min(1, progress / 2f)))
    );
    camDir.set(target.target.cpy().sub(camPos).nor());
    // The position is made relative to the scene center to measure its heading, then moved back
    // when passed to rotateAroundPivot.
    camPos.sub(bounds.getSceneBoundingBox().center);

    float θ = CameraOrbitAccessor.headingOf(camPos);

    // The extra yaw grows from 0 to lift degrees as the eased progress rises.
    float φ = easing.apply(0, lift, Math.min(1, progress / 2f));
    CameraOrbitAccessor.rotateAroundPivot(
        φ + θ,
        camPos.add(bounds.getSceneBoundingBox().center),
        bounds.getSceneBoundingBox().center
    );

    // Moves the height toward the framing camera height by the eased fraction, from below or from
    // above.
    if (camPos.y < bounds.cameraPosition.y) {
      camPos.add(
          Vector3.Y.cpy()
              .setLength(
                  easing.apply(Math.min(1, progress / 2f)) * (bounds.cameraPosition.y - camPos.y)
              )
      );
    } else
      camPos.add(
          Vector3.Y.cpy()
              .scl(-1)
              .setLength(
                  easing.apply(Math.min(1, progress / 2f)) * (camPos.y - bounds.cameraPosition.y)
              )
      );

    final float dst = camPos.dst(target.target);
    // Moves along the view direction by the eased fraction of the gap to currentDistance, away if
    // too close and toward if too far.
    if (dst < bounds.currentDistance) {
      camPos.add(
          camDir.cpy()
              .scl(-1)
              .setLength(
                  easing.apply(Math.min(1, progress / 2f)) * (bounds.currentDistance - dst)
              )
      );
    } else
      camPos.add(
          camDir.cpy()
              .setLength(
                  easing.apply(Math.min(1, progress / 2f)) * (dst - bounds.currentDistance)
              )
      );
  }

  @Override
  public void dispose() {
    tweens.killAll();
  }

  /**
   * Camera Settings.
   */
  public static class CameraSettings {
    /**
     * Tween-start time. Default -1.
     */
    public long startTime = -1;
    /**
     * Tween-end time. Default -1.
     */
    public long endTime = -1;
    /**
     * Focus position.
     */
    public Vector3 focus = new Vector3();
    /**
     * Radius of view around target.
     */
    public float radius;
    /**
     * Pitch of the camera. Default -30.0f
     */
    public float pitch = -30f;
    /**
     * Virtual Zoom-Level of the camera. Default 1.5f
     */
    public float zoom = 1.5f;
    /**
     * Whether the camera is in first person mode. Default true
     */
    public boolean isFirstPerson = true;

    /**
     * Default Constructor of the CameraSettings.
     */
    public CameraSettings() {
    }

    /**
     * Constructor of the CameraSettings. Infinite values keep the defaults.
     */
    public CameraSettings(final long st, final long et, final float d, final float pt, final float zm, final Vector3 fc) {
      // Infinite arguments keep the defaults; focus, start and end are always taken as given.
      if (!Float.isInfinite(d)) {
        radius = d;
      }
      if (!Float.isInfinite(pt)) {
        pitch = pt;
      }
      if (!Float.isInfinite(zm)) {
        zoom = zm;
      }
      startTime = st;
      endTime = et;
      focus = fc;
    }
  }

  /**
   * Listener to the Status of Tween.
   */
  public class TweenEventListener implements TweenCallback {
    @Override
    public void onEvent(final int type, final BaseTween<?> source) {
      switch (type) {
        // In the tween engine, 1 is BEGIN and 8 is COMPLETE; other events are ignored.
        case 1: // tween begins
          for (final Listener listener : listeners) {
            listener.onStart();
          }
          break;
        case 8: // tween completes
          for (final Listener listener : listeners) {
            listener.onEnd();
          }
          break;
        default:
          break;
      }
    }
  }

  public enum SmoothingLevel {
    FULL,
    MODERATE,
    NONE
  }
}
