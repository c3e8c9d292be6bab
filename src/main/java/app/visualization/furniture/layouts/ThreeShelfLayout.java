/*
 * Builds a door front of three equal-height panels stacked on y, each taking its own material from
 * names 0 to 2. Two rails, w minus both side margins wide, go between them, and all five objects
 * are returned in one list.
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

public class ThreeShelfLayout extends DoorBuilder {
  @Override
  public InnerArray<BasicObj> createHandles(Furniture2 f, DoorConfig config, DoorConfig.Options options) {
    float backHalf = Mesh2.computeDimensions(config.back).y * 0.5F;
    float diff = config.name.y + backHalf;
    float w = config.innerWidth;
    float h = config.size.y;
    float doubleDiff = diff * 2.0F;
    InnerArray<Vector32> mouldings = config.sidePanels.firstEntry().getValue();
    InnerArray<BasicObj> list = new InnerArray<>(16);
    // Three panel heights plus two 1-unit gaps fill h: for h=1502, sh=500, and the outer panels
    // centre at ±501, spanning 251 to 751 and -751 to -251.
    float sh = (h - 2.0F) / 3.0F;
    BasicObj panel1 = new PanelObj(f, w, 10.0F, sh, options.names.get(0));
    // panel2 gets no setPosition here, so it keeps whatever position its constructor gives.
    BasicObj panel2 = new PanelObj(f, w, 10.0F, sh, options.names.get(1));
    BasicObj panel3 = new PanelObj(f, w, 10.0F, sh, options.names.get(2));
    panel3.setPosition(0.0F, -sh - 1.0F, 0.0F, true);
    panel1.setPosition(0.0F, sh + 1.0F, 0.0F, true);
    list.add(panel1);
    list.add(panel2);
    list.add(panel3);
    panel1.setRotation(Vector3.X, -90.0F, true);
    panel2.setRotation(Vector3.X, -90.0F, true);
    panel3.setRotation(Vector3.X, -90.0F, true);
    BasicObj leftLow = new app.cupboard.PanelObj(f, w - doubleDiff, 0.0F, mouldings, null, options.railName, false, null);
    BasicObj rightLow = new app.cupboard.PanelObj(f, w - doubleDiff, 0.0F, mouldings, null, options.railName, false, null);
    // The rails sit at ±(sh+1)/2, half the outer panels' offset, which is ±250.5 for h=1502.
    rightLow.setPosition(0.0F, -(sh + 1.0F) / 2.0F, 0.0F, true);
    leftLow.setPosition(0.0F, (sh + 1.0F) / 2.0F, 0.0F, true);
    rightLow.setRotation(Vector3.Y.cpy(), -90.0F, true);
    leftLow.setRotation(Vector3.Y.cpy(), -90.0F, true);
    list.add(leftLow);
    list.add(rightLow);
    return list;
  }
}
