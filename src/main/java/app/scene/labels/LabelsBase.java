package app.scene.labels;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.ComposedObj;

import app.flooring.poi.Segment;
import collision.obb.Hull;
import collision.obb.OrientedBoundingBox;
import engine.collections.InnerArray;

/** Label objects in 2D. */
public abstract class LabelsBase extends ComposedObj {

  public float scale;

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
}
