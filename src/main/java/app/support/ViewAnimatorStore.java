/*
 * Keeps, per view, the animator currently driving each of five view properties, so that starting a
 * new animation on a property first cancels the old one. The store lives in a view tag and is
 * created on first use. Each builder method cancels, creates an unstarted ObjectAnimator, records
 * it and returns it for the caller to start. A listener on each animator drops its map entries
 * when the animator ends or is cancelled.
 */
package app.support;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import androidx.annotation.NonNull;

import app.text.util.Pair2;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ViewAnimatorStore implements Serializable {

  // View tag key under which a view's store is kept
  private static final int TAG_VIEW_ANIMATION_STORE = -1323758828;

  /**
   * One animator can sit under several keys when animatePropertyValues drives more than one
   * property.
   */
  public final Map<AnimatedProperty, ObjectAnimator> animators = new HashMap<>();

  public enum AnimatedProperty {
    ALPHA("alpha"),
    TRANSLATION_X("translationX"),
    TRANSLATION_Y("translationY"),
    SCALE_X("scaleX"),
    SCALE_Y("scaleY");

    public final String propertyName;

    AnimatedProperty(@NonNull String propertyName) {
      this.propertyName = propertyName;
    }
  }

  public static ObjectAnimator animateProperty(
          @NonNull View view,
          @NonNull AnimatedProperty property,
          float... values) {
    ViewAnimatorStore animatorStore = (ViewAnimatorStore) view.getTag(TAG_VIEW_ANIMATION_STORE);
    if (animatorStore == null) {
      animatorStore = new ViewAnimatorStore();
      view.setTag(TAG_VIEW_ANIMATION_STORE, animatorStore);
    }

    final ViewAnimatorStore owner = animatorStore;
    // This must run before the put below, because afterwards the map would hold the new animator
    // and the old one would not be cancelled.
    owner.cancelAnimations(property);

    final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, property.propertyName, values);
    objectAnimator.addListener(
            new AnimatorListenerAdapter() {
              @Override
              public void onAnimationCancel(Animator animation) {
                // The listener detaches itself, so the end callback that follows a cancel does
                // nothing more.
                objectAnimator.removeListener(this);
                owner.animators.remove(property);
              }

              @Override
              public void onAnimationEnd(Animator animation) {
                objectAnimator.removeListener(this);
                owner.animators.remove(property);
              }
            });
    owner.animators.put(property, objectAnimator);
    return objectAnimator;
  }

  public static ObjectAnimator animatePropertyValues(@NonNull View view,
                                                     PropertyValues... propertyValues) {
    ViewAnimatorStore animatorStore = (ViewAnimatorStore) view.getTag(TAG_VIEW_ANIMATION_STORE);
    if (animatorStore == null) {
      animatorStore = new ViewAnimatorStore();
      view.setTag(TAG_VIEW_ANIMATION_STORE, animatorStore);
    }
    final ViewAnimatorStore owner = animatorStore;

    for (PropertyValues prop : propertyValues)
      owner.cancelAnimations(prop.first);

    PropertyValuesHolder[] holders = new PropertyValuesHolder[propertyValues.length];
    for (int i = 0; i < propertyValues.length; ++i) {
      PropertyValues prop = propertyValues[i];
      // Each holder animates one named property through the values given for it, for example ALPHA
      // with {0f, 1f}.
      holders[i] = PropertyValuesHolder.ofFloat(prop.first.propertyName, prop.second);
    }

    final ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, holders);
    // The same animator is put under every listed property, so cancelling any one of them cancels
    // all.
    for (PropertyValues prop : propertyValues)
      owner.animators.put(prop.first, objectAnimator);

    objectAnimator.addListener(
            new AnimatorListenerAdapter() {
              @Override
              public void onAnimationCancel(Animator animation) {
                objectAnimator.removeListener(this);
                for (PropertyValues prop : propertyValues)
                  owner.animators.remove(prop.first);
              }

              @Override
              public void onAnimationEnd(Animator animation) {
                objectAnimator.removeListener(this);
                for (PropertyValues prop : propertyValues)
                  owner.animators.remove(prop.first);
              }
            });
    return objectAnimator;
  }

  public final void cancelAnimations(@NonNull AnimatedProperty... properties) {
    // No arguments means every property, and the recursive call passes all five values, so it ends
    // after one level.
    if (properties.length <= 0) {
      cancelAnimations(AnimatedProperty.values());
    } else {
      for (AnimatedProperty property : properties) {
        ObjectAnimator objectAnimator = animators.get(property);
        if (objectAnimator != null) {
          objectAnimator.cancel();
          // Removing here clears the entry even when cancel does not reach the listener.
          animators.remove(property);
        }
      }
    }
  }

  /**
   * Pairs a property with its float values, where first is the property and second is the values.
   */
  public static class PropertyValues extends Pair2<AnimatedProperty, float[]> {
    public PropertyValues(AnimatedProperty property, float[] values) {
      super(property, values);
    }
  }
}
