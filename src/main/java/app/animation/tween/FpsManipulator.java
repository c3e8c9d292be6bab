/*
 * First-person camera control. Arrow keys set the move flags held in Manipulator, and update()
 * moves the camera along its view direction or sideways by an amount scaled to elapsed time. A
 * left-button drag turns the view around world Y and then around the camera's horizontal axis, and
 * Space resets to the framing view. Every change reads the camera through getCameraVectors and
 * writes back through setCameraVectors with up forced to world Y.
 */
package app.animation.tween;

import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.TimeUtils;

public class FpsManipulator extends Manipulator implements Disposable {

  /** Has drag event */
  public boolean dragging;
  /** Last dragging position */
  public final Vector2 dragStart;
  /** Update timer */
  public long lastUpdateTime;

  /** Constructor */
  public FpsManipulator(Camera c, CameraFraming f) {
    super(ManipulatorMode.MANIPULATOR_MODE_FPS, c, f);
    // Default values
    dragging = false;
    dragStart = new Vector2();
    // Starts enabled, because touch handling and the inherited resetView act only while this flag
    // is set.
    enabled = true;
  }

  @Override
  public void onKeyDown(int keycode) {
    switch (keycode) {
      case Keys.RIGHT:
        moveRightKey = true;
        break;
      case Keys.LEFT:
        moveLeftKey = true;
        break;
      case Keys.UP:
        moveUpKey = true;
        break;
      case Keys.DOWN:
        moveDownKey = true;
        break;
      case Keys.SPACE:
        // The reset copies the framing's cameraPosition, target and up onto the camera.
        resetView(false);
        break;
      default:
        break;
    }
  }

  @Override
  public void onKeyUp(int keycode) {
    switch (keycode) {
      case Keys.RIGHT:
        moveRightKey = false;
        break;
      case Keys.LEFT:
        moveLeftKey = false;
        break;
      case Keys.UP:
        moveUpKey = false;
        break;
      case Keys.DOWN:
        moveDownKey = false;
        break;
      default:
        break;
    }
  }

  @Override
  public void onTouchDown(int x, int y, int pointer, int button) {
    // Only the left button starts a drag; other buttons leave dragStart alone.
    if (button == Buttons.LEFT && enabled) {
      dragStart.set(x, y);
      if (!dragging) {
        dragging = true;
      }
    }
  }

  @Override
  public void onTouchDragged(int x, int y, int pointer) {
    if (enabled) {
      if (dragging) {
        // libGDX rotates in degrees, so each pixel turns 0.3°; a 100-pixel drag to the right turns
        // the view by −30° about Y.
        float deltaX = (x - dragStart.x) * 0.3f;
        float deltaY = (y - dragStart.y) * 0.3f;
        // Get camera vector
        Vector3 pos = new Vector3();
        Vector3 dir = new Vector3();
        Vector3 up = new Vector3();
        getCameraVectors(pos, dir, up);
        // Rotate on Y axis
        up.set(Vector3.Y);
        dir.rotate(up, deltaX * -1);
        dir.nor();
        // Vertical rotation
        dir.rotate(up.cpy().crs(dir.cpy()).nor(), deltaY * 1);
        dir.nor();
        // Set camera
        setCameraVectors(pos, dir, up);
      }
      // Reset position
      dragStart.set(x, y);
    }
  }

  @Override
  public void onTouchUp(int x, int y, int pointer, int button) {
    if (button == Buttons.LEFT && enabled) {
      dragging = false;
    }
  }

  @Override
  public void update() {
    // Compute delta
    long currentUpdateTime = TimeUtils.millis();
    // On the first call the stored time is 0, so delta becomes 0 instead of the whole time since
    // the epoch.
    if (lastUpdateTime == 0) {
      lastUpdateTime = currentUpdateTime;
    }
    // Delta is measured in 16 ms frames, so a 32 ms gap gives 2.0 and a held key moves 60 units.
    float delta = (float) (currentUpdateTime - lastUpdateTime) / 16f;
    // Camera vectors
    Vector3 pos = new Vector3();
    Vector3 dir = new Vector3();
    Vector3 up = new Vector3();
    getCameraVectors(pos, dir, up);
    up.set(Vector3.Y);
    // With the camera looking along −Z, this axis is −X, so the right key subtracts it and moves
    // toward +X.
    Vector3 cross = up.cpy().crs(dir.cpy()).nor();
    // Right
    if (moveRightKey) {
      // scl changes a vector in place, so each step scales its own copy of cross.
      pos.add(cross.cpy().scl(-30 * delta));
    }
    if (moveLeftKey) {
      pos.add(cross.cpy().scl(30 * delta));
    }
    if (moveUpKey) {
      // Forward movement follows the full view direction, so looking down also moves the camera
      // down.
      pos.add(dir.cpy().nor().scl(30 * delta));
    }
    if (moveDownKey) {
      pos.add(dir.cpy().nor().scl(-30 * delta));
    }
    // Set delta
    lastUpdateTime = currentUpdateTime;
    setCameraVectors(pos, dir, up);
  }

  @Override
  public void dispose() {}

  @Override
  public void onKeyTyped(char character) {}

  @Override
  public void onMouseMoved(int x, int y) {}

  @Override
  public void onScrolled(int amount) {}
}
