/*
 * Builds a door split into two columns. createHandles returns the left and right panels, each 10
 * deep and turned -90 degrees about X, then one divider. The divider is built from the first
 * side-panel profile and rotated about Y and then X.
 */
package app.visualization.furniture.layouts;

import engine.collections.InnerArray;
import app.geom.vector3.Vector32;
import app.flooring.poi.Furniture2;
import app.flooring.poi.PanelObj;
import app.cupboard.door.DoorBuilder;
import app.cupboard.door.DoorConfig;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;

/**
 * Two equal columns side by side, separated by a full-height divider; the right one takes the
 * second structure material when there is one.
 */
public class PianoBuilder extends DoorBuilder {
  @Override
  public InnerArray<BasicObj> createHandles(Furniture2 f, DoorConfig config, DoorConfig.Options options) {
    float w = config.innerWidth;
    float h = config.size.y;
    InnerArray<Vector32> mouldings = config.sidePanels.firstEntry().getValue();
    InnerArray<BasicObj> list = new InnerArray<>(16);
    // One unit of gap between the columns.
    float sw = (w - 1.0F) / 2.0F;
    BasicObj left = new PanelObj(f, sw, 10.0F, h, options.names.get(0));
    // With a single material name, both columns use index 0.
    BasicObj right = new PanelObj(f, sw, 10.0F, h, options.names.get(Math.min(1, options.names.size - 1)));
    // For w = 101, sw = 50 and the centres sit at plus and minus 25.5, so each column spans 0.5 to
    // 50.5 from the middle, leaving the 1-unit gap around 0.
    left.setPosition(-(sw + 1.0F) / 2.0F, 0.0F, 0.0F, true);
    right.setPosition((sw + 1.0F) / 2.0F, 0.0F, 0.0F, true);
    left.setRotation(Vector3.X, -90.0F, true);
    right.setRotation(Vector3.X, -90.0F, true);
    list.add(left);
    list.add(right);
    // The divider stands from the bottom edge, like HalfShelfLayout's.
    BasicObj divider = new app.cupboard.PanelObj(f, h, 0.0F, mouldings, null, options.railName, false, null);
    // The divider is as long as the full height h and is placed at -h / 2, the door's lower edge.
    divider.setPosition(0.0F, -(h / 2.0F), 0.0F, false);
    divider.setRotation(Vector3.Y.cpy(), -90.0F, true);
    divider.setRotation(Vector3.X.cpy(), -90.0F, true);
    list.add(divider);
    return list;
  }
}
