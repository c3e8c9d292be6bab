/*
 * Builds a door front with an upper row of two or three side-by-side panels over one full-width
 * bottom panel, all separated by rails. build first snaps config.size.x and shifts
 * config.innerWidth, then hands the changed config to DoorBuilder.build. createHandles picks two
 * upper panels below an inner width of 750 and three otherwise. The side and back panels made by
 * the base class get material names[0], the same name used here for the bottom panel and every
 * rail.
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

public class ShelfLayout extends DoorBuilder {
  @Override
  public void build(Furniture2 f, DoorConfig config, DoorConfig.Options options) {
    float w = config.innerWidth;
    // snap the width to 600 or 900 and shrink the inner width by the same amount
    if (w < 750.0F) {
      // config is changed in place: for size.x=700 and innerWidth=680, diff=100, so size.x becomes
      // 600 and innerWidth 580. A size.x under 600 makes diff negative and widens innerWidth.
      float diff = config.size.x - 600.0F;
      config.size.x = 600.0F;
      config.innerWidth = w - diff;
    } else {
      float diff = config.size.x - 900.0F;
      config.size.x = 900.0F;
      config.innerWidth = w - diff;
    }
    // The base builder runs only after the adjustment, so it sees the snapped sizes.
    super.build(f, config, options);
  }

  @Override
  public InnerArray<BasicObj> createHandles(Furniture2 f, DoorConfig config, DoorConfig.Options options) {
    float backHalf = Mesh2.computeDimensions(config.back).y * 0.5F;
    float diff = config.name.y + backHalf;
    float w = config.innerWidth;
    float h = config.size.y;
    float doubleDiff = diff * 2.0F;
    InnerArray<Vector32> mouldings = config.sidePanels.firstEntry().getValue();
    InnerArray<BasicObj> list = new InnerArray<>(16);
    // The count is taken from config.innerWidth at call time, which build may already have
    // reduced.
    int count = w < 750.0F ? 2 : 3;
    // The upper and lower rows share this height with a 2-unit split: for h=1002, sh=500, the
    // upper panels span y 0 to 500 and the bottom one spans -501 to -1.
    float sh = (h - 2.0F) / 2.0F;
    String top = options.names.get(0);
    BasicObj panel;
    BasicObj side;
    switch (count) {
      case 2:
        panel = new PanelObj(f, w / 2.0F - doubleDiff / 2.0F, 10.0F, sh, options.names.get(1));
        BasicObj panel1 = new PanelObj(f, w / 2.0F - doubleDiff / 2.0F, 10.0F, sh, options.names.get(1));
        // These are two halves of w centred at ±w/4, each narrowed by diff.
        panel.setPosition(w / 4.0F, sh / 2.0F, 0.0F, true);
        panel1.setPosition(-w / 4.0F, sh / 2.0F, 0.0F, true);
        list.add(panel);
        list.add(panel1);
        panel.setRotation(Vector3.X, -90.0F, true);
        panel1.setRotation(Vector3.X, -90.0F, true);
        side = new app.cupboard.PanelObj(f, sh, 0.0F, mouldings, null, top, false, null);
        // A divider of length sh goes between the two halves at x=0.
        side.setPosition(0.0F, 0.5F, 0.0F, false);
        side.setRotation(Vector3.Y.cpy(), -90.0F, true);
        side.setRotation(Vector3.X.cpy(), -90.0F, true);
        list.add(side);
        break;
      case 3:
        panel = new PanelObj(f, w / 3.0F - doubleDiff / 2.0F, 10.0F, sh, options.names.get(1));
        BasicObj panel2 = new PanelObj(f, w / 3.0F - doubleDiff / 2.0F, 10.0F, sh, options.names.get(1));
        BasicObj panel3 = new PanelObj(f, w / 3.0F - doubleDiff / 2.0F, 10.0F, sh, options.names.get(1));
        // These are thirds of w centred at -w/3, 0 and w/3, each w/3 - diff wide.
        panel3.setPosition(-w / 3.0F, sh / 2.0F, 0.0F, true);
        panel.setPosition(w / 3.0F, sh / 2.0F, 0.0F, true);
        panel2.setPosition(0.0F, sh / 2.0F, 0.0F, true);
        list.add(panel);
        list.add(panel2);
        list.add(panel3);
        panel.setRotation(Vector3.X, -90.0F, true);
        panel2.setRotation(Vector3.X, -90.0F, true);
        panel3.setRotation(Vector3.X, -90.0F, true);
        BasicObj low = new app.cupboard.PanelObj(f, sh, 0.0F, mouldings, null, top, false, null);
        BasicObj middle = new app.cupboard.PanelObj(f, sh, 0.0F, mouldings, null, top, false, null);
        // ±w/6 are the boundaries between those thirds, for example -150 and 150 for w=900.
        middle.setPosition(w / 6.0F, 0.6666667F, 0.0F, false);
        low.setPosition(-w / 6.0F, 0.33333334F, 0.0F, false);
        low.setRotation(Vector3.Y.cpy(), -90.0F, true);
        middle.setRotation(Vector3.Y.cpy(), -90.0F, true);
        low.setRotation(Vector3.X.cpy(), -90.0F, true);
        middle.setRotation(Vector3.X.cpy(), -90.0F, true);
        list.add(low);
        list.add(middle);
    }

    BasicObj bottom = new PanelObj(f, w, 10.0F, sh, options.names.get(0));
    // The centre at -sh/2 - 1 makes the bottom panel end 1 unit below the upper row.
    bottom.setPosition(0.0F, -sh / 2.0F - 1.0F, 0.0F, true);
    list.add(bottom);
    bottom.setRotation(Vector3.X, -90.0F, true);
    side = new app.cupboard.PanelObj(f, w - doubleDiff, 0.0F, mouldings, null, top, false, null);
    // -0.5 is the middle of the 1-unit gap between the rows; this rail spans w minus both margins
    // and takes names[0] like the dividers.
    side.setPosition(0.0F, -0.5F, 0.0F, true);
    side.setRotation(Vector3.Y.cpy(), -90.0F, true);
    list.add(side);
    return list;
  }

  @Override
  public app.cupboard.PanelObj createSidePanel(Furniture2 f, DoorConfig config, DoorConfig.Options options) {
    app.cupboard.PanelObj side = super.createSidePanel(f, config, options);
    // This gives the base class's side panel the material names[0].
    side.setMaterialId(options.names.get(0));
    return side;
  }

  @Override
  public app.cupboard.PanelObj createBackPanel(Furniture2 f, DoorConfig config, DoorConfig.Options options) {
    app.cupboard.PanelObj back = super.createBackPanel(f, config, options);
    back.setMaterialId(options.names.get(0));
    return back;
  }
}
