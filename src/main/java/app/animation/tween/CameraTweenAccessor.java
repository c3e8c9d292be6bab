/*
 * Lets the tween engine read and write a MeasureOverlay's label alpha as one float. Only ALPHA is
 * handled; any other tween type reports zero values and writes nothing.
 */
package app.animation.tween;

import aurelienribon.tweenengine.TweenAccessor;

import app.scene.measure.MeasureOverlay;

/** Accessor for the label alpha of the measure overlay */
public class CameraTweenAccessor implements TweenAccessor {

    private static final int ALPHA = 1;

    @Override
    public int getValues(Object o, int tweenType, float[] returnValues) {
        MeasureOverlay textMessage = (MeasureOverlay) o;
        if (tweenType == ALPHA) {
            returnValues[0] = textMessage.labelView.alpha;
            // Reports how many values were written to returnValues.
            return 1;
        }
        return 0;
    }

    @Override
    public void setValues(Object o, int tweenType, float[] newValues) {
        MeasureOverlay textMessage = (MeasureOverlay) o;
        if (tweenType == ALPHA) {
            textMessage.labelView.setAlpha(newValues[0]);
        }
    }
}
