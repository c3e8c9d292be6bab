package app.scene.labels;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;

import app.graphics.target.ModelTarget;
import app.flooring.poi.Segment;
import app.geom.vector4.Color2;
import app.scene.objects.Text2D;
import engine.collections.InnerArray;

/** Three labels, each placed on screen beyond the end of its line. */
public final class AxisLabels extends LabelsBase {

  /**
   * Scratch vector shared by every instance; each placeLabel call overwrites it, so its value
   * holds only within one call.
   */
  public static final Vector3 tmpVector = new Vector3();

  public final Text2D firstLabel;
  public final Text2D secondLabel;
  public final Text2D thirdLabel;

  public AxisLabels(
    final BasicObj lines2D, final ModelTarget.FontSpec fontSpec
  ) {
    super(lines2D);
    firstLabel = new Text2D(this, "",
      "fonts/Montserrat-Regular.ttf",
      new Color2(0F, 0F, 0F, 1F), fontSpec.size,
      fontSpec.borderWidth, fontSpec.borderColor);
    firstLabel.setFontSize(1F);
    secondLabel = new Text2D(this, "",
      "fonts/Montserrat-Regular.ttf",
      new Color2(0.4F, 0.4F, 0.4F, 1F), fontSpec.size,
      fontSpec.borderWidth, fontSpec.borderColor);
    secondLabel.setFontSize(1F);
    thirdLabel = new Text2D(this, "",
      "fonts/Montserrat-Regular.ttf",
      new Color2(0.3F, 0.3F, 0.3F, 1F), fontSpec.size,
      fontSpec.borderWidth, fontSpec.borderColor);
    thirdLabel.setFontSize(1F);
  }

  @Override public void setScale(final float newScale) {
    scale = newScale;
    firstLabel.setFontSize(newScale);
    secondLabel.setFontSize(newScale);
    thirdLabel.setFontSize(newScale);
  }

  /** Set the text of each `Text2D` displayed. */
  @Override public void setLabels(
    final String first, final String second, final String third,
    final String unit
  ) {
    firstLabel.setText(first + unit);
    secondLabel.setText(second + unit);
    thirdLabel.setText(third + unit);
  }

  @Override public void placeLabels(
    final PerspectiveCamera camera, final InnerArray<Segment> lines,
    final Vector3 deltas
  ) {
    // Horizontal offsets of 1, .5 and 0 shift the labels left by their whole width, half their
    // width or not at all; -.5 raises each by half its height.
    placeLabel(camera, lines.get(0), 1F, -.5F, firstLabel);
    placeLabel(camera, lines.get(1), .5F, -.5F, secondLabel);
    placeLabel(camera, lines.get(2), 0F, -.5F, thirdLabel);
  }

  public final void placeLabel(
    final PerspectiveCamera camera,
    final Segment projectedLine,
    final float xOffset, final float yOffset,
    final Text2D label
  ) {
    if (projectedLine != null) {
      final Matrix4 matrix = getMatrix();
      // Transforms the caller's segment in place, so its points are moved again on every call.
      projectedLine.start.mul(matrix);
      projectedLine.end.mul(matrix);

      // The point lies 100 units past the end, along start to end; for a zero-length line nor
      // leaves the vector at zero and the point is the end itself.
      tmpVector.set(projectedLine.end).add(
        projectedLine.end.cpy().sub(projectedLine.start).nor().scl(100)
      );
      camera.project(
        tmpVector, 0F, 0F, camera.viewportWidth, camera.viewportHeight
      );

      final Rectangle bounds = label.getBounds();
      // For a label 80 wide and 20 high with xOffset 1, x drops by 80 and y rises by 10.
      tmpVector.sub(bounds.width * xOffset, bounds.height * yOffset, 0F);

      label.setPosition(tmpVector.x, tmpVector.y);
      label.show();
    } else {
      label.hide();
    }
  }
}
