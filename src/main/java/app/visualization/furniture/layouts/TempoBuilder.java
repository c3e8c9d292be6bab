/*
 * Builds a door split across its height. createHandles returns the upper and lower panels, each
 * turned -90 degrees about X, and then a rail between them. The rail is built from the first
 * side-panel profile and is shortened by the border at each end.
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

/**
 * Two equal panels stacked, one above the other, with a rail between them; the lower panel takes
 * the second structure material when there is one.
 */
public class TempoBuilder extends DoorBuilder {
  @Override
  public InnerArray<BasicObj> createHandles(Furniture2 f, DoorConfig config, DoorConfig.Options options) {
    // config.name.y plus half the height of config.back's mesh; the rail loses this much at both
    // ends.
    float border = config.name.y + Mesh2.computeDimensions(config.back).y * 0.5F;
    float w = config.innerWidth;
    float h = config.size.y;
    InnerArray<Vector32> mouldings = config.sidePanels.firstEntry().getValue();
    InnerArray<BasicObj> list = new InnerArray<>(16);
    // One unit of gap between the halves.
    float sh = (h - 1.0F) / 2.0F;
    BasicObj upper = new PanelObj(f, w, 10.0F, sh, options.names.get(0));
    BasicObj lower = new PanelObj(f, w, 10.0F, sh, options.names.get(Math.min(1, options.names.size - 1)));
    // For h = 101, sh = 50 and the centres sit at plus and minus 25.5, so the panels span 0.5 to
    // 50.5 above and below the middle, with the gap around 0.
    upper.setPosition(0.0F, (sh + 1.0F) / 2.0F, 0.0F, true);
    lower.setPosition(0.0F, -(sh + 1.0F) / 2.0F, 0.0F, true);
    upper.setRotation(Vector3.X, -90.0F, true);
    lower.setRotation(Vector3.X, -90.0F, true);
    list.add(upper);
    list.add(lower);
    // No position is set for the rail; the gap it fills is centred at 0.
    BasicObj rail = new app.cupboard.PanelObj(f, w - border * 2.0F, 0.0F, mouldings, null, options.railName, false, null);
    rail.setRotation(Vector3.Y.cpy(), -90.0F, true);
    list.add(rail);
    return list;
  }
}
