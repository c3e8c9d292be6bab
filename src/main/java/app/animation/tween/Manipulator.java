package app.animation.tween;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector3;

/**
 * Basic manipulator class that responds to input and moves the camera on update. Only one
 * manipulator can be active at once.
 */
public abstract class Manipulator {

  /** Enum for camera mode */
  public enum ManipulatorMode {
    MANIPULATOR_MODE_TRACKBALL,
    MANIPULATOR_MODE_FPS;
  }

  /** Camera mode */
  public ManipulatorMode mode;
  /** The camera controled by this object */
  public final Camera camera;
  /** Has basic motion */
  public boolean enabled;
  /** Framing of the scene */
  public CameraFraming framing;
  /** Initial camera */
  public Vector3 initialPosition = new Vector3();
  /**
   * Snapshot of the framing at construction time; later reframing does not update these.
   */
  public final Vector3 initialDirection = new Vector3();
  public final Vector3 initialUp = new Vector3();
  /** Move up flag */
  public boolean moveUpKey;
  /** Move down flag */
  public boolean moveDownKey;
  /** Move right flag */
  public boolean moveRightKey;
  /** Move left flag */
  public boolean moveLeftKey;

  /** Constructor */
  public Manipulator(ManipulatorMode mode, Camera c, CameraFraming f) {
    this.mode = mode;
    this.camera = c;
    this.framing = f;
    // Get the initial position of the camera and store it for later use
    Vector3 initialCameraPosition = f.cameraPosition;
    // Reads the framing vectors once; f must not be null or the constructor fails.
    Vector3 initialTargetPosition = f.target;
    Vector3 initialCameraUp = f.up;
    // cpy() always returns a new vector, so this is never null and its check always passes.
    Vector3 initialCameraDirection =
        initialTargetPosition.cpy().sub(f.cameraPosition).nor();

    if (initialCameraPosition != null) {
      initialPosition.set(initialCameraPosition);
    }
    if (initialCameraDirection != null) {
      initialDirection.set(initialCameraDirection);
    }
    if (initialCameraUp != null) {
      initialUp.set(initialCameraUp);
    }
  }

  public void getCameraVectors(Vector3 pos, Vector3 dir, Vector3 up) {
    pos.set(camera.position);
    dir.set(camera.direction);
    up.set(camera.up);
  }

  /* Reset view to the framing vectors */
  public void resetView(boolean all) {
    // Does nothing while disabled; the flag "all" is not used here.
    if (enabled) {
      camera.position.set(framing.cameraPosition);
      camera.direction.set(framing.target.cpy().sub(framing.cameraPosition).nor());
      camera.up.set(framing.up);
    }
  }

  /**
   * A null argument keeps that camera vector unchanged.
   */
  public void setCameraVectors(Vector3 pos, Vector3 dir, Vector3 up) {
    if (pos != null) {
      camera.position.set(pos);
    }
    if (dir != null) {
      camera.direction.set(dir);
    }
    if (up != null) {
      camera.up.set(up);
    }
  }

  public abstract void onKeyDown(int keycode);

  public abstract void onKeyTyped(char character);

  public abstract void onKeyUp(int keycode);

  public abstract void onMouseMoved(int screenX, int screenY);

  public abstract void onScrolled(int amount);

  public abstract void onTouchDown(int x, int y, int pointer, int button);

  public abstract void onTouchDragged(int x, int y, int pointer);

  public abstract void onTouchUp(int x, int y, int pointer, int button);

  public abstract void update();
}
