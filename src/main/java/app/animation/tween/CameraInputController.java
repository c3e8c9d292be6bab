/*
 * Sends libGDX input to one of two manipulators, trackball or FPS, that both drive one
 * PerspectiveCamera. Render-mode callbacks switch it on and off. On ordinal 0 the field of view is
 * recomputed and enable() lazily builds both manipulators and makes the trackball active; ordinals
 * 1–8 clear the flag and drop both manipulators. Each handler forwards an event only while enabled
 * with an active manipulator. Pointer and scroll events also need the controller unlocked, and key
 * events need the manipulator's own enabled flag. Every input handler returns false, so libGDX
 * treats events as unhandled and other processors still receive them.
 */
package app.animation.tween;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import app.quadenix.room.layout.ScreenLifecycle;
import app.quadenix.room.layout.ViewerEngine;
import app.poi.controller.PoiController;
import app.subject.Subject;
import app.tracking.UpdateListener;
import app.ui.render.RenderController.RenderMode;
import app.ui.render.RenderModeListener;
import app.input.ClickSettings;
import collision.obb.OrientedBoundingBox;
import render.pbr.shaders.CursorUtils;

public class CameraInputController
    implements ScreenLifecycle, InputProcessor, RenderModeListener {

  /** Field of view divisor */
  public static int FOV_DIVISOR = 2;

  /** Compute the field of view in degrees from the screen size. */
  public static double computeFov(float screenWidth, float screenHeight) {
    // The width used is the larger of the real width and a 16:9 width for this height. At
    // 1920×1080 both are 1920, and at 1080×1920 the 16:9 value, about 3413, wins.
    float viewportFactor = Math.max(screenWidth, 1.7777778f * screenHeight);
    // For 1920×1080 this is atan(1080 / 3840) × 2, about 31.4°, and any screen 16:9 or narrower
    // gets that same angle. Wider screens get less, so 2560×1080 gives about 23.8°, and a larger
    // FOV_DIVISOR narrows every result.
    return Math.atan(screenHeight / (viewportFactor * FOV_DIVISOR)) * MathUtils.radiansToDegrees * 2;
  }

  /** Controlled camera */
  public final PerspectiveCamera camera;
  /** Flag determining if input controler is enabled */
  public boolean enabled;
  /** Flag determining is user input is disabled */
  public boolean locked = false;
  /** The current enabled manipulator */
  public Manipulator activeManipulator;
  /** object for trackball control */
  public TrackballController orbitManipulator;
  /** FPS manipulator */
  public FpsManipulator fpsManipulator;
  /** Framing of scene for manipulators */
  public CameraFraming framing;
  /** Poi controller passed to the trackball manipulator */
  public PoiController renderMode;
  /** Idle delay passed to the trackball manipulator */
  public float minZoom = -1;
  /** Distance scale passed to the trackball manipulator */
  public float maxZoom = 3;

  /** Current touch position */
  public final Vector2 touchPosition = new Vector2();
  /** Emitted on touch down and scroll events */
  public final Subject<Boolean> touchSignal = new Subject<>();

  /** Class constructor */
  public CameraInputController(PerspectiveCamera cam) {
    camera = cam;
    activeManipulator = null;
    enabled = false;
    locked = false;
  }

  public void enable() {
    enabled = true;
    if (orbitManipulator == null) {
      orbitManipulator =
          new TrackballController(camera, framing, renderMode, ViewerEngine.defaultQuality);
      // minZoom and maxZoom are read only when the trackball is first built. Later changes take
      // effect only after a mode with ordinal 1–8 drops the manipulators and ordinal 0 rebuilds
      // them.
      orbitManipulator.setIdleDelay(minZoom);
      orbitManipulator.setDistanceScale(maxZoom);
    }
    if (fpsManipulator == null) {
      fpsManipulator = new FpsManipulator(camera, framing);
    }
    // Enabling always returns control to the trackball, even if FPS was active before.
    activeManipulator = orbitManipulator;
  }

  @Override
  public void onModeLeft(RenderMode mode, RenderMode targetMode) {
    // Leaving for the viewer mode resets the active view and passes true as resetView's flag.
    if (targetMode == RenderMode.RENDER_MODE_VIEWER) {
      setViewerMode(true);
    }
  }

  /**
   * Returns null when no trackball exists. Otherwise it stores the trackball's current view, then
   * moves the camera to frame target. target must not be null, because its zoom, pitch and radius
   * are read directly.
   */
  public BoxCorners saveState(CameraController.CameraSettings target) {
    BoxCorners manipulationView = null;
    if (orbitManipulator != null) {
      manipulationView = new BoxCorners();
      orbitManipulator.saveState(manipulationView);
      // Move the camera so that it frames the target
      OrientedBoundingBox targetBox = orbitManipulator.framing.getTargetBoundingBox(target);
      // The length of the box's diagonal is used as the framing radius, as CameraFraming does; an
      // invalid box gives radius 0 and so distance 0.
      float size = targetBox.isValid() ? new Vector3().set(targetBox.dimensions).len() : 0;
      // The distance is computed as in CameraFraming but is not capped by maxDistance.
      float distance = orbitManipulator.framing.distanceForSize(size) * target.zoom;
      Vector3 targetPosition = orbitManipulator.framing.getTargetPosition(target);
      // The orbit is the same as in frameBoundingBox: Z tilted by pitch, turned by radius about Y,
      // set to the distance and offset by the focus point.
      orbitManipulator.camera.position.set(
          Vector3.Z.cpy()
              .rotate(Vector3.X, target.pitch)
              .rotate(Vector3.Y, target.radius)
              .setLength(distance)
              .add(targetPosition));
      // The direction is taken after the position is set, so it points from the new position to
      // the target.
      orbitManipulator.camera.direction.set(
          targetPosition.cpy().sub(orbitManipulator.camera.position)).nor();
      orbitManipulator.camera.up.set(Vector3.Y);
      // update() rebuilds the camera's matrices from the new vectors.
      orbitManipulator.camera.update();
    }
    return manipulationView;
  }

  @Override
  public void onUpdate() {
    if (enabled && activeManipulator != null) {
      activeManipulator.update();
    }
  }

  @Override
  public boolean keyDown(int keycode) {
    // Switch camera type
    if (Keys.S == keycode
        && Application.ApplicationType.Android != Gdx.app.getType()
        && enabled) {
      // Get vector current viewport
      Vector3 pos = new Vector3();
      Vector3 dir = new Vector3();
      Vector3 up = new Vector3();
      // The view is captured before the switch so the next manipulator starts exactly where the
      // last one left off. activeManipulator is not null-checked here: enable() sets it before
      // enabled turns on, and the mode callback clears enabled together with the manipulators.
      activeManipulator.getCameraVectors(pos, dir, up);
      // Switch type locally
      switch (activeManipulator.mode) {
        case MANIPULATOR_MODE_TRACKBALL -> activeManipulator = fpsManipulator;
        case MANIPULATOR_MODE_FPS -> activeManipulator = orbitManipulator;
      }
      // Update new manipulator
      activeManipulator.setCameraVectors(pos, dir, up);
    }
    // The S press also reaches the newly active manipulator; FpsManipulator ignores it.
    if (enabled && activeManipulator != null && activeManipulator.enabled) {
      activeManipulator.onKeyDown(keycode);
    }
    return false;
  }

  @Override
  public boolean keyTyped(char character) {
    if (enabled && activeManipulator != null && activeManipulator.enabled) {
      activeManipulator.onKeyTyped(character);
    }
    return false;
  }

  @Override
  public boolean keyUp(int keycode) {
    if (enabled && activeManipulator != null && activeManipulator.enabled) {
      activeManipulator.onKeyUp(keycode);
    }
    return false;
  }

  @Override
  public boolean mouseMoved(int x, int y) {
    if (enabled && activeManipulator != null && !locked) {
      activeManipulator.onMouseMoved(x, y);
    }
    return false;
  }

  @Override
  public void onModeUpdated(RenderMode mode, RenderMode targetMode, UpdateListener target) {
    // The first render mode enables the controller, the next eight disable it
    switch (targetMode.ordinal()) {
      case 0 -> {
        updateFieldOfView();
        enable();
      }
      case 1, 2, 3, 4, 5, 6, 7, 8 -> {
        enabled = false;
        // Dropping the manipulators makes the next enable() rebuild them with the current framing,
        // renderMode, minZoom and maxZoom.
        fpsManipulator = null;
        orbitManipulator = null;
        activeManipulator = null;
      }
      default -> {}
    }
  }

  public void updateFieldOfView() {
    if (camera != null) {
      // Both dimensions come from the click settings, which are cast to ClickSettings, rather than
      // from the camera's viewport.
      camera.fieldOfView =
          (float)
              computeFov(
                  ((ClickSettings) CursorUtils.getClickSettings()).getWidth(),
                  ((ClickSettings) CursorUtils.getClickSettings()).getHeight());
    }
  }

  public void setViewerMode(boolean first) {
    if (enabled && activeManipulator != null) {
      activeManipulator.resetView(first);
    }
  }

  public void restoreState(BoxCorners manipulationView) {
    // A null snapshot, which saveState returns when no trackball exists, is ignored.
    if (orbitManipulator != null && manipulationView != null) {
      orbitManipulator.target = manipulationView.target;
      orbitManipulator.setCameraVectors(
          manipulationView.position, manipulationView.direction, manipulationView.up);
    }
  }

  public void setLocked(boolean locked) {
    // Locking blocks pointer and scroll events here, but key events still pass. The trackball is
    // disabled too and is flagged to resync when unlocked.
    this.locked = locked;
    if (orbitManipulator != null) {
      orbitManipulator.disabled = locked;
      orbitManipulator.needsSync = !locked;
    }
  }

  @Override
  public boolean scrolled(float amountX, float amountY) {
    if (enabled && activeManipulator != null && !locked) {
      // The scroll amount is truncated to an int, so 0.5 becomes 0 and -1.7 becomes -1.
      activeManipulator.onScrolled((int) amountY);
      touchSignal.emit(true);
    }
    return false;
  }

  @Override
  public boolean touchDown(int x, int y, int pointer, int button) {
    if (enabled && activeManipulator != null && !locked) {
      // The position is recorded only for touches that are accepted.
      touchPosition.set(x, y);
      activeManipulator.onTouchDown(x, y, pointer, button);
      touchSignal.emit(true);
    }
    return false;
  }

  @Override
  public boolean touchDragged(int x, int y, int pointer) {
    if (enabled && activeManipulator != null && !locked) {
      activeManipulator.onTouchDragged(x, y, pointer);
    }
    return false;
  }

  // A touch the system cancels ends like a release, so no gesture is left half done.
  @Override
  public boolean touchCancelled(int x, int y, int pointer, int button) {
    return touchUp(x, y, pointer, button);
  }

  @Override
  public boolean touchUp(int x, int y, int pointer, int button) {
    if (enabled && activeManipulator != null && !locked) {
      activeManipulator.onTouchUp(x, y, pointer, button);
    }
    return false;
  }

  @Override
  public void onShow() {}

  @Override
  public void init() {}

  @Override
  public void onHide() {}

  @Override
  public void onPause() {}

  @Override
  public void onResume() {}

  @Override
  public void setVisible(boolean visible) {}

  @Override
  public void resize(int width, int height) {}

  @Override
  public void onRender() {}

  @Override
  public void onDestroy() {}

  @Override
  public void onModeChanged(RenderMode mode, RenderMode targetMode) {}
}
