/*
 * Builds a door front as a row of cn equal columns of panels with a rail at each boundary between
 * columns, plus one full-width panel WALL_HEIGHT tall and one rail spanning the inner width.
 * createHandles derives the side margin, column count and heights from DoorConfig, then returns
 * every positioned and rotated piece in one list. WALL_HEIGHT is static, so all instances read the
 * same value.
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

public class ColumnLayout extends DoorBuilder {
  public static float WALL_HEIGHT = 988.0F - 2.0F;

  @Override
  public InnerArray<BasicObj> createHandles(Furniture2 f, DoorConfig config, DoorConfig.Options options) {
    float backHalf = Mesh2.computeDimensions(config.back).y * 0.5F;
    float diff = config.name.y + backHalf;
    float w = config.innerWidth;
    float h = config.size.y;
    InnerArray<Vector32> mouldings = config.sidePanels.values().iterator().next();
    InnerArray<BasicObj> list = new InnerArray<>(16);
    // one column, plus one for each started 300 of width beyond 400
    float cn = (float) Math.ceil((w - 400.0F) / 300.0) + 1.0F;
    float middleHeight = h - 988.0F;
    float innerWidth = w - diff * 2.0F;
    float sh = innerWidth / cn;

    for (int i = 0; (float) i < cn; ++i) {
      float z = 4.0F;
      float diffHeight = WALL_HEIGHT / 2.0F;
      BasicObj panel = new PanelObj(f, sh, z, middleHeight, options.names.get(1));
      // These are the centres of cn equal slices of w around x=0, for example -300, 0 and 300 for
      // w=900 and cn=3.
      panel.setPosition(((float) i * 2.0F + (1.0F - cn)) * w / (2.0F * cn), diffHeight, 0.0F, true);
      panel.setRotation(Vector3.X, -90.0F, true);
      list.add(panel);
    }

    for (int i = 1; (float) i < cn; ++i) {
      float y = WALL_HEIGHT - (h - Mesh2.computeDimensions(mouldings).y) / 2.0F;
      BasicObj side = new app.cupboard.PanelObj(f, middleHeight, 0.0F, mouldings, null, options.railName, false, null);
      // These are the slice boundaries, for example -150 and 150 for w=900 and cn=3.
      side.setPosition(((float) i * 2.0F - cn) * w / (2.0F * cn), y, 0.0F, false);
      side.setRotation(Vector3.Y.cpy(), -90.0F, true);
      side.setRotation(Vector3.X.cpy(), -90.0F, true);
      list.add(side);
    }

    float legHeight = WALL_HEIGHT;
    BasicObj leg = new PanelObj(f, w, 10.0F, legHeight, options.names.get(0));
    leg.setPosition(0.0F, (legHeight - h) / 2.0F, 0.0F, true);
    leg.setRotation(Vector3.X, -90.0F, true);
    list.add(leg);
    BasicObj side = new app.cupboard.PanelObj(f, innerWidth, 0.0F, mouldings, null, options.railName, false, null);
    side.setPosition(0.0F, WALL_HEIGHT - h / 2.0F, 0.0F, true);
    side.setRotation(Vector3.Y.cpy(), -90.0F, true);
    list.add(side);
    return list;
  }
}
