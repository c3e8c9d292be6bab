/*
 * Base for composed objects that show text labels in 2D over a set of lines. The bounding box and
 * hull overrides return new default instances on every call, so the labels add no volume of their
 * own. setAlpha reaches into the text components of the children to fade them. Subclasses supply
 * the scaling, the text and the on-screen placement.
 */
package app.scene.labels;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.ComposedObj;

import app.engine.ecs.Component;
import app.engine.ecs.Entity;
import app.flooring.poi.Segment;
import app.render.renderer.FontAsset;
import app.scene.widget.Scene2D;
import app.scene.widget.impl.TextImage;
import app.text.layout.TextMeasurer;
import com.badlogic.gdx.graphics.Color;
import collision.obb.Hull;
import collision.obb.OrientedBoundingBox;
import engine.collections.InnerArray;

/** Label objects in 2D. */
public abstract class LabelsBase extends ComposedObj {

  /**
   * Last value passed to a subclass's setScale.
   */
  public float scale;
  /** Opacity of the labels' text, from 0 to 1; the measure overlay tweens it to fade them. */
  public float alpha = 1F;

  public LabelsBase(final BasicObj object2D) {
    super(object2D);
  }

  @Override public OrientedBoundingBox getObjectBoundingBox() {
    return new OrientedBoundingBox();
  }
  @Override public Hull getObjectHull() {
    return new Hull();
  }

  @Override public OrientedBoundingBox getWorldBoundingBox(
    final Matrix4 modelMatrix, final Vector3 scale
  ) {
    return new OrientedBoundingBox();
  }
  @Override public Hull getWorldHull() {
    return new Hull();
  }

  /** Sets the opacity of the text of every label among the children. */
  public void setAlpha(final float alpha) {
    this.alpha = alpha;
    for (final BasicObj child : children) {
      // Children that are not entities, or that have no Scene2D component, yield null and fail the
      // instanceof test below.
      final Component text = child instanceof Entity ? ((Entity) child).getComponent(Scene2D.typeId) : null;
      if (text instanceof TextImage) {
        for (final TextMeasurer image : ((TextImage) text).images.values()) {
          if (image.target instanceof FontAsset) {
            // Keeps each font's red, green and blue and replaces only its alpha; images whose
            // target is not a FontAsset are left unchanged.
            final Color color = ((FontAsset) image.target).bitmapFont.getColor();
            ((FontAsset) image.target).bitmapFont.setColor(color.r, color.g, color.b, alpha);
          }
        }
      }
    }
  }

  /**
   * Applies one font size to every label.
   */
  public abstract void setScale(float scale);
  /**
   * Sets the three texts, each followed by the unit.
   */
  public abstract void setLabels(
    String first, String second, String third, String unit
  );
  public abstract void placeLabels(
    PerspectiveCamera camera, InnerArray<Segment> lines, Vector3 origin
  );
}
