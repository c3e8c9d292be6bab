/*
 * Builds a door front of four equal panels stacked on y, each taking its own material name from
 * options.names indices 0 to 3. Three rails, each w minus twice the side margin wide, go between
 * the panels. The panels are laid out first, then the rails are placed in the gaps, and all seven
 * objects are returned in one list.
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

public class FourShelfLayout extends DoorBuilder {
  @Override
  public InnerArray<BasicObj> createHandles(Furniture2 f, DoorConfig config, DoorConfig.Options options) {
    float backHalf = Mesh2.computeDimensions(config.back).y * 0.5F;
    float diff = config.name.y + backHalf;
    float w = config.innerWidth;
    float h = config.size.y;
    float doubleDiff = diff * 2.0F;
    InnerArray<Vector32> mouldings = config.sidePanels.firstEntry().getValue();
    InnerArray<BasicObj> list = new InnerArray<>(16);
    // Four panel heights plus three 1-unit gaps fill h: for h=2003, sh=500, the centres below are
    // ±250.5 and ±751.5, and the stack spans -1001.5 to 1001.5.
    float sh = (h - 3.0F) / 4.0F;
    BasicObj panel1 = new PanelObj(f, w, 10.0F, sh, options.names.get(0));
    BasicObj panel2 = new PanelObj(f, w, 10.0F, sh, options.names.get(1));
    BasicObj panel3 = new PanelObj(f, w, 10.0F, sh, options.names.get(2));
    BasicObj panel4 = new PanelObj(f, w, 10.0F, sh, options.names.get(3));
    panel4.setPosition(0.0F, -sh * 1.5F - 1.5F, 0.0F, true);
    panel3.setPosition(0.0F, -sh / 2.0F - 0.5F, 0.0F, true);
    panel2.setPosition(0.0F, sh / 2.0F + 0.5F, 0.0F, true);
    panel1.setPosition(0.0F, sh * 1.5F + 1.5F, 0.0F, true);
    list.add(panel1);
    list.add(panel2);
    list.add(panel3);
    list.add(panel4);
    panel1.setRotation(Vector3.X, -90.0F, true);
    panel2.setRotation(Vector3.X, -90.0F, true);
    panel3.setRotation(Vector3.X, -90.0F, true);
    panel4.setRotation(Vector3.X, -90.0F, true);
    BasicObj leftHigh = new app.cupboard.PanelObj(f, w - doubleDiff, 0.0F, mouldings, null, options.railName, false, null);
    // middleLow gets no setPosition here, so it keeps whatever position its constructor gives.
    BasicObj middleLow = new app.cupboard.PanelObj(f, w - doubleDiff, 0.0F, mouldings, null, options.railName, false, null);
    BasicObj rightLow = new app.cupboard.PanelObj(f, w - doubleDiff, 0.0F, mouldings, null, options.railName, false, null);
    rightLow.setPosition(0.0F, -(sh + 1.0F), 0.0F, true);
    // ±(sh+1) is the middle of each outer gap: for sh=500, 501 lies between 500.5 and 501.5.
    leftHigh.setPosition(0.0F, sh + 1.0F, 0.0F, true);
    rightLow.setRotation(Vector3.Y.cpy(), -90.0F, true);
    middleLow.setRotation(Vector3.Y.cpy(), -90.0F, true);
    leftHigh.setRotation(Vector3.Y.cpy(), -90.0F, true);
    list.add(leftHigh);
    list.add(middleLow);
    list.add(rightLow);
    return list;
  }
}
