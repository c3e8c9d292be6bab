package app.scene.labels;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;

import app.graphics.target.ModelTarget;
import app.flooring.poi.Segment;
import app.render.renderer.FontAsset;
import app.scene.objects.Text2D;
import engine.collections.InnerArray;

/** Three labels, each placed near the 2D projection of its line. */
public final class ProjectedLabels extends LabelsBase {

  public final ModelTarget style;
  public final Text2D firstLabel;
  public final Text2D secondLabel;
  public final Text2D thirdLabel;

  public ProjectedLabels(final BasicObj lines2D, final ModelTarget style) {
    super(lines2D);
    this.style = style;
    firstLabel = new Text2D(this, "", style);
    firstLabel.setFontSize(1F);
    secondLabel = new Text2D(this, "", style);
    secondLabel.setFontSize(1F);
    thirdLabel = new Text2D(this, "", style);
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

  /**
   * Projects origin in place, so the caller's vector holds screen coordinates after this call.
   */
  @Override public void placeLabels(
    final PerspectiveCamera camera, final InnerArray<Segment> lines,
    final Vector3 origin
  ) {
    camera.project(origin);
    final Vector2 pointUsed = new Vector2(origin.x, origin.y);

    // Expects at least three entries in lines; a null entry hides that label instead of placing
    // it.
    placeLabel(camera, pointUsed, lines.get(0), firstLabel);
    placeLabel(camera, pointUsed, lines.get(1), secondLabel);
    placeLabel(camera, pointUsed, lines.get(2), thirdLabel);
  }

  /**
   * Show `label` next to the projected middle of `line`, pushed away from
   * `lastProjectedStart`, or hide it when there is no line.
   *
   * @param camera used to render the labels on the screen.
   * @param lastProjectedStart projected point the label is pushed away from.
   * @param line to label.
   * @param label to position on the screen.
   */
  public final void placeLabel(
    final PerspectiveCamera camera, final Vector2 lastProjectedStart,
    final Segment line,
    final Text2D label
  ) {
    if (line == null) {
      label.hide();
    } else {
      final Matrix4 matrix = getMatrix();
      // Transforms the segment points in place, so the caller's segment is left in transformed
      // space.
      line.start.mul(matrix);
      line.end.mul(matrix);

      final Vector2 projectedStart = new Vector2();
      final Vector2 offset = new Vector2();

      final Vector3 unprojectedStart = new Vector3();
      // Takes the midpoint of the segment, e.g. start (0,0,0) and end (2,4,0) give (1,2,0).
      unprojectedStart.set(line.start.cpy().add(line.end).scl(0.5F));
      camera.project(
        unprojectedStart, 0F, 0F, camera.viewportWidth, camera.viewportHeight
      );
      projectedStart.set(unprojectedStart.x, unprojectedStart.y);

      final Rectangle bounds = label.getBounds();
      // Sets the label's top-left corner at the projected midpoint; y is lowered by the height.
      bounds.setPosition(
        projectedStart.x, projectedStart.y - bounds.height
      );

      // Direction from the origin's projection to the midpoint; if both points coincide, the
      // vector is zero and the label stays at the midpoint.
      offset.set(projectedStart).sub(lastProjectedStart).nor();
      offset.setLength(40F);
      // A label pushed to the left is shifted back by its width, so its right edge faces the line.
      if (offset.dot(Vector2.X) < 0) {
        offset.set(offset.x - bounds.width, offset.y);
      }

      // add changes projectedStart in place; newPosition is that same vector.
      final Vector2 newPosition = projectedStart.add(offset);
      label.setPosition(newPosition.x, newPosition.y);
      label.show();
    }
  }

  /**
   * Disposes the font of style, so a style shared with other objects loses its font too.
   */
  @Override public void remove() {
    super.remove();
    ((FontAsset) style).bitmapFont.dispose();
  }
}
