/*
 * Splits a door front into two full-width panels stacked on y: a lower one of fixed height 987.5
 * and an upper one taking the rest of h. One rail, w minus both side margins wide, goes between
 * them, and all three objects are returned in one list.
 */
package app.visualization.furniture.layouts;

import engine.collections.InnerArray;
import app.geom.vector3.Vector32;
import app.render.mesh.Mesh2;
import app.flooring.poi.Furniture2;
import app.flooring.poi.PanelObj;
import app.cupboard.door.DoorBuilder;
import app.cupboard.door.DoorConfig;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Pickable;

public class SideLayout extends DoorBuilder {
  @Override
  public InnerArray<BasicObj> createHandles(Furniture2 f, DoorConfig config, DoorConfig.Options options) {
    float backHalf = Mesh2.computeDimensions(config.back).y * 0.5F;
    float diff = config.name.y + backHalf;
    float w = config.innerWidth;
    float h = config.size.y;
    InnerArray<Vector32> mouldings = config.sidePanels.firstEntry().getValue();
    InnerArray<BasicObj> list = new InnerArray<>(16);
    float sh = 987.5F;
    // For h=2000, the upper part is 1012 tall and centred at 494 (-12 to 1000); the lower one is
    // centred at -506.75 (-1000.5 to -13).
    float upperHeight = h - 0.5F - sh;
    BasicObj leg = new PanelObj(f, w, 10.0F, upperHeight, options.names.get(0));
    BasicObj upper = new PanelObj(f, w, 10.0F, sh, options.names.get(1));
    leg.setPosition(0.0F, (h - upperHeight) / 2.0F, 0.0F, true);
    upper.setPosition(0.0F, (sh - h - 1.0F) / 2.0F, 0.0F, true);
    list.add(leg);
    list.add(upper);
    leg.setRotation(Vector3.X, -90.0F, true);
    upper.setRotation(Vector3.X, -90.0F, true);
    BasicObj side = new app.cupboard.PanelObj(f, w - diff * 2.0F, 0.0F, mouldings, null, options.railName, false, null);
    // -(h/2 - sh) is -12.5 for h=2000, the middle of the 1-unit gap between the panels.
    side.setPosition(0.0F, -(h / 2.0F - sh), 0.0F, true);
    side.setRotation(Vector3.Y.cpy(), -90.0F, true);
    list.add(side);
    return list;
  }
}
