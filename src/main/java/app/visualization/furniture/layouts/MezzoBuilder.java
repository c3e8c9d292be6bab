/*
 * Builds a three-band door face. createHandles returns the upper panel, the band and the lower
 * panel, then two rails, all positioned around the door's centre. The panels are 10 deep and
 * turned -90 degrees about X. The rails are built from the first side-panel profile and turned
 * about Y.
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
 * A middle band a fifth of the height between two equal panels, with a rail on each side of the
 * band; the band takes the second structure material when there is one.
 */
public class MezzoBuilder extends DoorBuilder {
  @Override
  public InnerArray<BasicObj> createHandles(Furniture2 f, DoorConfig config, DoorConfig.Options options) {
    // config.name.y plus half the height of config.back's mesh; the rails are shortened by this
    // much at each end.
    float border = config.name.y + Mesh2.computeDimensions(config.back).y * 0.5F;
    float w = config.innerWidth;
    float h = config.size.y;
    // Only the first side-panel profile is used, and both rails share it.
    InnerArray<Vector32> mouldings = config.sidePanels.firstEntry().getValue();
    InnerArray<BasicObj> list = new InnerArray<>(16);
    // Two 1-unit gaps; the band is a fifth of what is left, the panels share the rest.
    float band = (h - 2.0F) / 5.0F;
    // For h = 102, band = 100 / 5 = 20 and each panel is (100 - 20) / 2 = 40, so 40 + 1 + 20 + 1 +
    // 40 = 102.
    float sh = (h - 2.0F - band) / 2.0F;
    String outer = options.names.get(0);
    BasicObj upper = new PanelObj(f, w, 10.0F, sh, outer);
    // With a single name, min(1, 0) picks index 0, so the band shares the outer panels' material.
    BasicObj middle = new PanelObj(f, w, 10.0F, band, options.names.get(Math.min(1, options.names.size - 1)));
    BasicObj lower = new PanelObj(f, w, 10.0F, sh, outer);
    // A panel's centre lies half the band, plus the gap, plus half the panel from the middle: for
    // h = 102, that is 10 + 1 + 20 = 31, which equals (20 + 40) / 2 + 1.
    float offset = (band + sh) / 2.0F + 1.0F;
    upper.setPosition(0.0F, offset, 0.0F, true);
    lower.setPosition(0.0F, -offset, 0.0F, true);
    upper.setRotation(Vector3.X, -90.0F, true);
    middle.setRotation(Vector3.X, -90.0F, true);
    lower.setRotation(Vector3.X, -90.0F, true);
    list.add(upper);
    list.add(middle);
    list.add(lower);
    // Each rail lies in the gap between the band and a panel.
    BasicObj top = new app.cupboard.PanelObj(f, w - border * 2.0F, 0.0F, mouldings, null, options.railName, false, null);
    BasicObj bottom = new app.cupboard.PanelObj(f, w - border * 2.0F, 0.0F, mouldings, null, options.railName, false, null);
    // band / 2 + 0.5 is the middle of the 1-unit gap: with band 20, the rails sit at plus and
    // minus 10.5.
    top.setPosition(0.0F, band / 2.0F + 0.5F, 0.0F, true);
    bottom.setPosition(0.0F, -(band / 2.0F + 0.5F), 0.0F, true);
    top.setRotation(Vector3.Y.cpy(), -90.0F, true);
    bottom.setRotation(Vector3.Y.cpy(), -90.0F, true);
    list.add(top);
    list.add(bottom);
    return list;
  }
}
