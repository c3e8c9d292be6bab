/*
 * Stores a camera view as three mutable vectors, by default at the origin looking down negative z
 * with y up. The fields are final, so values change only through set, and the copy constructor
 * copies component values into this object's own vectors.
 */
package app.capture;

import com.badlogic.gdx.math.Vector3;

/**
 * What the contextual objects of the scene record of a view so it can be restored later (the
 * camera: position, direction, up), as the up editor gives its straightened view; handed out as
 * copies so a receiver never shares the engine's own.
 */
public class ViewCapture {

  public final Vector3 position = new Vector3();
  public final Vector3 direction = new Vector3(0f, 0f, -1f);
  public final Vector3 up = new Vector3(0f, 1f, 0f);

  public ViewCapture() {
  }

  public ViewCapture(final ViewCapture other) {
    position.set(other.position);
    direction.set(other.direction);
    up.set(other.up);
  }
}
