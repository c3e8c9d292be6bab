package app.animation.tween;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;

/** Gives a Trackball a tweenable orbit. */
public class CameraOrbitAccessor implements TweenAccessor<TrackballController> {

  /** Pivot for the anchor yaw tween type; unset means no anchor. */
  public static Vector3 anchor;

  /**
   * Computes the azimuth of a direction around the Y axis, measured from +Z.
   *
   * @param dir The vector to get the direction of.
   * @return The azimuth in Degrees, in [0, 360).
   */
  static public float headingOf(final Vector3 dir) {
    // The direction is flattened to the XZ plane first; acos of the dot with +Z gives 0..180
    // degrees.
    final double azimuth = Math.abs(
        Math.acos((new Vector3(dir.x, 0, dir.z)).nor().dot(Vector3.Z)) * MathUtils.radiansToDegrees
    );
    // Negative X mirrors the angle, so (-1,0,0) gives 270 rather than 90.
    return (float) ((new Vector3(dir.x, 0, dir.z)).nor().dot(Vector3.X) < 0 && azimuth > 0
        ? 360 - azimuth
        : azimuth) % 360;
  }

  static public Vector3 rotateAroundPivot(
      final float angle,
      final Vector3 pos,
      final Vector3 anchor
  ) {
    // Moves pos to pivot-relative space; pos is changed in place and returned.
    pos.sub(anchor);
    // Turns by the difference between the wanted and current heading, which sets an absolute
    // heading and keeps the height.
    final float diff = angle % 360 - headingOf(pos);
    pos.rotate(Vector3.Y, diff);
    pos.add(anchor);
    return pos;
  }

  @Override
  public int getValues(final TrackballController target, final int tweenType, final float[] returnValues) {

    final Vector3 position = new Vector3();
    final Vector3 target_pos = target.target;
    final Vector3 UP_VEC = new Vector3();

    // The forward direction read here is not used by getValues.
    target.getCameraVectors(position, new Vector3(), UP_VEC);

    switch (tweenType) {
      case 1: // yaw around the target
        returnValues[0] = headingOf(position.cpy().sub(target.target));
        return 1;
      case 2: // height
        returnValues[0] = position.y;
        return 1;
      case 3: // position
        returnValues[0] = position.x;
        returnValues[1] = position.y;
        returnValues[2] = position.z;
        return 3;
      case 4: // target
        returnValues[0] = target_pos.x;
        returnValues[1] = target_pos.y;
        returnValues[2] = target_pos.z;
        return 3;
      case 5: // up vector
        returnValues[0] = UP_VEC.x;
        returnValues[1] = UP_VEC.y;
        returnValues[2] = UP_VEC.z;
        return 3;
      case 6: { // yaw around the anchor
        if (anchor != null) {
          returnValues[0] = headingOf(position.cpy().sub(anchor));
          return 1;
        }
        // With no anchor, yaw around the anchor reports zero values.
        return 0;
      }
      case 7: { // distance to the target
        returnValues[0] = target_pos.dst(position);
        return 1;
      }
      default:
        // -1 marks an unknown tween type.
        return -1;
    }
  }

  @Override
  public void setValues(final TrackballController target, final int tweenType, final float[] newValues) {
    final Vector3 position = new Vector3();
    final Vector3 direction = new Vector3();
    final Vector3 UP_VEC = new Vector3();

    final Vector3 target_pos = target.target;

    target.getCameraVectors(position, direction, UP_VEC);

    switch (tweenType) {
      case 6: // yaw around the anchor
        final Vector3 a = anchor;
        if (a != null) {
          position.set(rotateAroundPivot(newValues[0], position, a));
          target.setCameraVectors(position, direction, UP_VEC);
        }
        break;
      case 1: // yaw around the target
        position.set(rotateAroundPivot(newValues[0], position, target.target));
        target.setCameraVectors(position, direction, UP_VEC);
        break;
      case 2: // height
        position.y = newValues[0];
        target.setCameraVectors(position, direction, UP_VEC);
        break;
      case 3: // position
        position.set(newValues[0], newValues[1], newValues[2]);
        target.setCameraVectors(position, direction, UP_VEC);
        break;
      case 4: // target
        // Only the target moves; the direction is recomputed at the end.
        target.target = new Vector3(newValues[0], newValues[1], newValues[2]);
        break;
      case 5: // up vector
        UP_VEC.set(
            new Vector3(newValues[0], newValues[1], newValues[2])
        );
        target.setCameraVectors(position, direction, UP_VEC);
        break;
      case 7: // distance to the target
        // Moves back from the target against the view direction, so the distance becomes
        // newValues[0].
        position.set(
            target_pos.cpy().add(
                direction.cpy().scl(-1).setLength(newValues[0])
            )
        );
        target.setCameraVectors(position, direction, UP_VEC);
        break;
    }

    //Update Direction and UP
    final Vector3 look_dir =
        target.target.cpy().sub(
            position.cpy()
        ).nor();

    // Side vector from world Y (or the tweened up vector for type 5) crossed with the look
    // direction; this breaks down if looking along that reference.
    final Vector3 up = (tweenType == 5 ? UP_VEC.cpy() : Vector3.Y.cpy()).crs(look_dir.cpy()).nor();

    // Runs for every tween type; a null position keeps the position already set and re-aims at the
    // target.
    target.setCameraVectors(null, look_dir, look_dir.cpy().crs(up.cpy().nor()));
  }
}
