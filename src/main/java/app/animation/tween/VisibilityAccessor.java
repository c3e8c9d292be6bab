package app.animation.tween;

import aurelienribon.tweenengine.TweenAccessor;

import app.flooring.poi.BasePoint;

/** Tweens the component scale and visibility of a point. */
public class VisibilityAccessor<PointClass extends BasePoint> implements TweenAccessor<PointClass> {

  /**
   * Gets the stored values in tweenable poi minimum
   *
   * @param target Target has to be POI
   * @param tweenType 0 for the component scale
   * @param returnValues returned scale
   * @return length of returnvalues
   */
  @Override
  public int getValues(PointClass target, int tweenType, float[] returnValues) {
    // Unknown tween types report zero values.
    int retVal = 0;
    switch (tweenType) {
      case 0:
        retVal = 1;
        returnValues[0] = target.scale;
        break;
    }
    return retVal;
  }

  /**
   * Sets the poi values. A scale of 0 hides the point.
   *
   * @param target Target has to be POI
   * @param tweenType 0 for the component scale
   * @param newValues new scale
   */
  @SuppressWarnings("PMD.AccessorMethodGeneration")
  @Override
  public void setValues(PointClass target, int tweenType, float[] newValues) {
    switch (tweenType) {
      case 0:
        // Exactly 0 hides the point; any other value shows a hidden point again.
        if (newValues[0] == 0f) {
          target.hide();
        } else if (!target.getVisibility()) {
          target.show();
        }
        // The scale is stored even when hiding, so a later non-zero value brings the point back at
        // that scale.
        target.setComponentScale(newValues[0]);
        break;
    }
  }
}
