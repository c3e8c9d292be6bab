/*
 * Builds a single-panel door: createHandles returns one panel of the inner width, depth 10 and
 * full height, turned -90 degrees about X and left centred, with no rails.
 */
package app.visualization.furniture.layouts;

import engine.collections.InnerArray;
import app.flooring.poi.Furniture2;
import app.flooring.poi.PanelObj;
import app.cupboard.door.DoorBuilder;
import app.cupboard.door.DoorConfig;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;

/**
 * A plain door: one panel over the whole inner width and height, in the first structure material.
 */
public class PleinBuilder extends DoorBuilder {
  @Override
  public InnerArray<BasicObj> createHandles(Furniture2 f, DoorConfig config, DoorConfig.Options options) {
    InnerArray<BasicObj> list = new InnerArray<>(16);
    // Only the first material name is read, so names must hold at least one.
    BasicObj panel = new PanelObj(f, config.innerWidth, 10.0F, config.size.y, options.names.get(0));
    panel.setRotation(Vector3.X, -90.0F, true);
    list.add(panel);
    return list;
  }
}
