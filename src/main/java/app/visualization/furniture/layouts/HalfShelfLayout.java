/*
 * Splits a door front into a narrow panel a quarter of w wide at negative x and a wide panel three
 * quarters of w wide, with one rail of length h between them, and returns the three objects.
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
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Pickable;

public class HalfShelfLayout extends DoorBuilder {
  @Override
  public InnerArray<BasicObj> createHandles(Furniture2 f, DoorConfig config, DoorConfig.Options options) {
    float w = config.innerWidth;
    float h = config.size.y;
    InnerArray<Vector32> mouldings = config.sidePanels.firstEntry().getValue();
    InnerArray<BasicObj> list = new InnerArray<>(16);
    // For w=802, sh=200 gives widths 199 and 600; with shr=200.5 the narrow panel centres at
    // -301.25 and the wide one at 100.25, which leaves a gap from -201.75 to -199.75.
    float sh = (w - 2.0F) / 4.0F;
    BasicObj leg = new PanelObj(f, sh - 1.0F, 10.0F, h, options.names.get(0));
    BasicObj upper = new PanelObj(f, sh * 3.0F, 10.0F, h, options.names.get(1));
    float shr = w / 4.0F;
    leg.setPosition(-shr * 1.5F - 0.5F, 0.0F, 0.0F, true);
    upper.setPosition(shr / 2.0F, 0.0F, 0.0F, true);
    list.add(leg);
    list.add(upper);
    leg.setRotation(Vector3.X, -90.0F, true);
    upper.setRotation(Vector3.X, -90.0F, true);
    BasicObj side = new app.cupboard.PanelObj(f, h, 0.0F, mouldings, null, options.railName, false, null);
    // -w/4 is -200.5 for w=802, which falls inside that gap.
    side.setPosition(-w / 4.0F, -(h / 2.0F), 0.0F, false);
    side.setRotation(Vector3.Y.cpy(), -90.0F, true);
    side.setRotation(Vector3.X.cpy(), -90.0F, true);
    list.add(side);
    return list;
  }
}
