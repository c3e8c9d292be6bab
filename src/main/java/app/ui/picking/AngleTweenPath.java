package app.ui.picking;

import aurelienribon.tweenengine.TweenPath;

import app.util.ResourceHelper;

/**
 * TweenPath that interpolates angles in degrees the shorter way around the circle.
 *
 */
public class AngleTweenPath implements TweenPath {

  @Override
  public float compute(float t, float[] points, int pointCount) {
    // points[0] is the start angle and points[2] the end angle in degrees; other points are
    // ignored.
    float difference = points[2] - points[0];
    float direction;

    if (Math.abs(difference) < 180) { // no wrap needed
      return ResourceHelper.scaledAffineFloat(points[2], points[0], t, points[0]);
    } else if ((points[2] - points[0]) > 0) { // wrap down through 0
      // Example: from 10 to 350 gives difference 340 and direction -20, so t = 1 yields (370 - 20)
      // % 360 = 350.
      direction = -(360 - difference);
      return (points[0] + 360 + direction * t) % 360;
    } else {
      // Example: from 350 to 10 gives difference -340 and direction 20, so t = 1 yields 370 % 360
      // = 10.
      direction = 360 + difference; /* wrap up through 360 */
      return (points[0] + direction * t) % 360;
    }
  }
}
