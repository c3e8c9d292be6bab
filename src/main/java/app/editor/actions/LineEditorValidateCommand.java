package app.editor.actions;

import com.badlogic.gdx.math.Vector2;

import app.geom.polyline.Polylines;
import app.quadenix.room.layout.ViewerEngine;
import app.ui.lineeditor.LineEditor;
import app.ui.lineeditor.PolylineChange;
import command.Command;

import java.util.List;

/** Line editor validate polyline. */
public class LineEditorValidateCommand extends Command {

  /**
   * Sets the {@link LineEditorValidateCommand}.
   *
   * @param run Will run this command.
   */
  public LineEditorValidateCommand(final ViewerEngine run) {
    super(run);
    name = "CmdLineEditorValidate";
  }

  @Override
  public void apply() {
    final LineEditor editor = engine.flooringConfig;
    if (editor.listener != null) {
      // Drop the trailing point when the point count is odd
      if (editor.points.size() % 2 != 0) {
        final List<Vector2> points = editor.points;
        points.remove(points.size() - 1);
      }
      final List<Vector2> points = editor.points;
      // The change passes the point list together with the point at index 0.
      editor.listener.onChange(new PolylineChange(points, Polylines.pointAt(points, 0)));
    }
  }

  @Override
  public void undo() {

  }
}
