/*
 * Builds a floor grid that has no physics and cannot be selected, in one of two ways. The first
 * constructor attaches a textured quad of 25000 by 25000, rotated and shifted according to the
 * model's orientation. It acquires the grid texture for that quad and hides the quad's outline.
 * The second constructor builds a mesh of evenly spaced lines, with its two center lines drawn in
 * green. remove releases the texture only when the first constructor acquired it.
 */
package app.scene.objects;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.SimpleObj;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;

import app.render.texture.LoadedTexture;
import app.geom.vector3.Vector32;
import app.geom.vector4.Color2;
import app.render.lines.LineMesh;
import app.render.pass.outline.OutlineRenderer;
import app.render.scene.ModelRenderer;
import app.render.scene.Representation3D;
import app.render.shapes3d.Quad3D.Quad3DParams;
import app.engine.ecs.ComponentRegistry;
import app.render.ServiceLocator;
import app.render.model.asset.AssetPaths;
import render.pbr.shaders.CursorUtils;
import app.ui.picking.CollisionType;
import app.ui.picking.TextureAssets;

/** Floor grid, drawn either as a textured quad or as a mesh of lines. */
public class FloorGrid extends SimpleObj {

  public static final Color2 whiteColor = new Color2(1F, 1F, 1F, 1F);
  public static final Color2 greenColor = new Color2(0.223F,0.905F,0.094F,1.0F);

  /** The asset pool of this grid's engine: a second 3D view's engine takes the locator's place. */
  private final AssetPaths assets = (AssetPaths) ServiceLocator.getAssets();

  /** Whether this grid acquired the grid texture and so must release it. */
  private boolean textureAcquired;

  public FloorGrid(
    final BasicObj parent, final float scale,
    final Model3D.Orientation newOrientation,
    final Vector32 newTranslation
  ){
    super(parent);
    setName("FloorGrid");
    // Passed to the quad parameters; set to true only for orientations 0 and 3, when the incoming
    // translation's y is below -1.
    boolean toRedraw = false;
    final Vector32 rotation = new Vector32(0F);

    // Cases are positions in Model3D.Orientation; the translation is changed in place.
    switch (newOrientation.ordinal()) {

      // Cases 0 and 3 lay the quad with UNIT_Y and force y to -.5, so the caller's translation
      // changes too.
      case 0:
        toRedraw = false;
        if (newTranslation.y < -1)
          toRedraw = true;
        rotation.copyFrom(Vector32.UNIT_Y);
        newTranslation.y = -.5F;
        break;
      // Case 1 uses UNIT_Z and moves the translation one unit along z.
      case 1:
        rotation.copyFrom(Vector32.UNIT_Z);
        newTranslation.z = newTranslation.z+1.0F;
        toRedraw = false;
        break;
      case 3:
        toRedraw= false;
        if (newTranslation.y < -1.0f)
          toRedraw = true;
        rotation.copyFrom(Vector32.UNIT_Y);
        newTranslation.y= -.5F;
        break;
      // Any other position, including 2, is logged and keeps the zero rotation vector.
      default:
        CursorUtils.logError("[FloorGrid] : Error, orientation not " +
        "recognized");
        toRedraw = false;
        break;

    }
    final Quad3DParams floorParams = new Quad3DParams(
      25000F, 25000F, rotation,
      (LoadedTexture)((AssetPaths) ServiceLocator.getAssets()).
        acquire(TextureAssets.grilleTexture),
      new Vector32(newTranslation), scale, toRedraw);

    textureAcquired = true;
    ComponentRegistry.getInstance().attachSystems(this, floorParams);
    final Representation3D renderer =
        (Representation3D) getComponent(ModelRenderer.typeId);
    // The outline is hidden only when both the renderer and its outline node are present.
    if (renderer != null) {
      final OutlineRenderer.OutlineNode outlineRenderer =
          (OutlineRenderer.OutlineNode) renderer.attachments.get(
              OutlineRenderer.class);
      if (outlineRenderer != null) outlineRenderer.visible = false;
    }

    setPhysicMode(CollisionType.NO_PHYSIC);
    setPhysicalSupport(false);
    setSelectable(false);
  }

  public FloorGrid(
    final BasicObj parent, final float width, final int nbLines,
    final Color2 color
  ) {
    super(parent);
    final Vector32 from = new Vector32(0F);
    final Vector32 to = new Vector32(0F);
    final LineMesh grid = new LineMesh();
    final float halfWidth = width / 2F;
    final int nbHorizontalLines;
    final int nbVerticalLines;

    // An odd count is rounded up to an even one in both directions.
    if (nbLines % 2 != 0) {
      nbHorizontalLines = nbLines + 1;
      nbVerticalLines = nbLines + 1;
    } else {
      nbHorizontalLines = nbLines;
      nbVerticalLines = nbLines;
    }

    // One line per step from -halfWidth to halfWidth, skipping the middle index, whose line is
    // drawn in green below. Width 10 with nbLines 3 becomes 4 steps, so z is -5, -2.5, 2.5 and 5.
    for (int i = 0; i < nbVerticalLines + 1; ++i) {
      if (i == nbVerticalLines / 2) {
        continue;
      }

      final float z = halfWidth / (nbVerticalLines / 2F) * i - halfWidth;
      from.setComponents(-halfWidth, 0, z);
      to.setComponents(halfWidth, 0, z);
      grid.addLine(from, to, color);
    }

    // Same spacing along x, with each line running from +halfWidth to -halfWidth in z.
    for (int i = 0; i < nbHorizontalLines + 1; ++i) {
      if (i == nbHorizontalLines / 2) {
        continue;
      }

      final float x = halfWidth / (nbHorizontalLines / 2F) * i - halfWidth;
      from.setComponents(x, 0, halfWidth);
      to.setComponents(x, 0, -halfWidth);
      grid.addLine(from, to, color);
    }

    // The two center axes are drawn in green; with nbLines 0 each loop skips its only index, so
    // these are the only lines.
    from.setComponents(-halfWidth, 0, 0);
    to.setComponents(halfWidth, 0, 0);
    grid.addLine(new Vector32(from), new Vector32(to), greenColor);

    from.setComponents(0, 0, halfWidth);
    to.setComponents(0, 0, -halfWidth);
    grid.addLine(new Vector32(from), new Vector32(to), greenColor);

    grid.lineWidth = 5;
    ComponentRegistry.getInstance().attachSystems(this, grid);
    setPhysicalSupport(false);
    setPhysicMode(CollisionType.NO_PHYSIC);
    setSelectable(false);
  }

  /**
   * Releases the grid texture only if this grid acquired it.
   */
  @Override public void remove() {
    super.remove();
    // The flag is cleared first, so a second remove does not release the texture again.
    if (textureAcquired) {
      textureAcquired = false;
      assets.release(TextureAssets.grilleTexture);
    }
  }

}
