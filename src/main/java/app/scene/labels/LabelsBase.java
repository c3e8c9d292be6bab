package app.scene.labels;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.SimpleObj;

import app.flooring.poi.Segment;
import app.render.renderer.FontAsset;
import app.scene.widget.Scene2D;
import app.scene.widget.impl.TextImage;
import app.text.layout.TextMeasurer;
import collision.obb.Hull;
import collision.obb.OrientedBoundingBox;
import engine.collections.InnerArray;

/** Label objects in 2D. */
public abstract class LabelsBase extends ComposedObj {

  public float scale;
  /** Opacity of the labels, tweened by the measure overlay when it fades in and out. */
  public float alpha = 1F;

  public LabelsBase(final BasicObj object2D) {
    super(object2D);
  }

  /**
   * Labels are screen-space overlays, so each bound and hull returned is empty, which keeps them
   * out of bounds and collision checks.
   */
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

  /**
   * Implementations store the scale and apply it as the font size of every label.
   */
  public abstract void setScale(float scale);
  public abstract void setLabels(
    String first, String second, String third, String unit
  );
  /**
   * Lines is read at indexes 0 to 2, one per label.
   */
  public abstract void placeLabels(
    PerspectiveCamera camera, InnerArray<Segment> lines, Vector3 origin
  );

  /**
   * Sets the opacity of every label below this object: the texts are drawn with their fonts'
   * colour, so the alpha goes on those fonts.
   */
  public void setAlpha(final float alpha) {
    this.alpha = alpha;
    for (final BasicObj child : getChildren()) {
      // Only entities (the Text2D labels) carry a text component.
      if (!(child instanceof SimpleObj)) continue;
      final TextImage text = ((SimpleObj) child).getComponent(Scene2D.typeId);
      if (text == null) continue;
      for (final TextMeasurer measured : text.images.values()) {
        ((FontAsset) measured.target).bitmapFont.getColor().a = alpha;
      }
    }
  }
}
