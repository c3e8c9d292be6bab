/*
 * Builds the fixed surroundings a cupboard stands in: two side niche panels, a floor panel and,
 * for a cupboard lower than 2500, a top niche that fills the gap up to that height. Each is a
 * child of this composed object, gets the niche or floor shade and is made non-selectable. The
 * bounding-box overrides only reset the stored boxes and never fit them to these children.
 */
package app.cupboard;

import collision.obb.OrientedBoundingBox;
import app.flooring.poi.PanelObj;
import app.render.mesh.Mesh2;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.ComposedObj;

public class Carcass extends ComposedObj {

    public final Dimensions dimensions;

    public Carcass(ComposedFurniture parent, Dimensions dimensions) {
        super(parent);
        this.dimensions = dimensions;

        float nicheHeight = 10f;
        float nicheDepth = 2000;
        float floorHeight = 10f;
        // The floor reaches 3000 past the cupboard depth, so a depth of 600 gives a floor 3600
        // deep.
        float floorDepth = dimensions.depth + 3000;

        // Niches
        final float depthTranslation = Mesh2.computeDimensions(dimensions.mesh).x / 2;
        // depthTranslation is half the X extent of the cupboard mesh. Every niche uses the same Z,
        // so the side niches and the top niche line up.
        PanelObj leftNiche =
                new PanelObj(
                        this,
                        nicheDepth,
                        nicheHeight,
                        dimensions.height,
                        "Material__niche"
                );
        leftNiche.setRotation(Vector3.X, -90, true);
        // Each side niche sits just outside the cupboard. With width 1000 and niche depth 2000,
        // its centre is at x = 500 + 1000 = 1500, and the right one mirrors it at -1500.
        leftNiche.setPosition(
                dimensions.width * 0.5f + (nicheDepth / 2),
                dimensions.height * 0.5f,
                -dimensions.depth + depthTranslation + 18,
                true
        );
        leftNiche.applyShade(Shades.NICHE);
        leftNiche.setSelectable(false);

        PanelObj rightNiche =
                new PanelObj(
                        this,
                        nicheDepth,
                        nicheHeight,
                        dimensions.height,
                        "Material__niche"
                );
        rightNiche.setRotation(Vector3.X, -90, true);
        rightNiche.setPosition(
                -(dimensions.width * 0.5f) - (nicheDepth / 2),
                dimensions.height * 0.5f,
                -dimensions.depth + depthTranslation + 18,
                true
        );
        rightNiche.applyShade(Shades.NICHE);
        rightNiche.setSelectable(false);

        // Floor
        PanelObj floor =
                new PanelObj(
                        this,
                        dimensions.width + (2 * nicheDepth),
                        floorHeight,
                        floorDepth,
                        "Material__floor"
                );
        // The Y value puts the floor's top face at zero, and the Z value starts the floor at the
        // cupboard's back. Depth 600 gives a centre of -600 + 1800 = 1200.
        floor.setPosition(
                0,
                -floorHeight * 0.5f,
                -dimensions.depth + floorDepth * 0.5f,
                true
        );
        floor.applyShade(Shades.FLOOR);
        floor.setSelectable(false);

        // Top niche
        if (dimensions.height < 2500) {
            // The top niche spans from the cupboard top to 2500. Height 2200 gives a 300-tall
            // panel centred at 2200 + 150 = 2350. At a height of 2500 or more no top niche is
            // built.
            float height = 2500 - dimensions.height;
            PanelObj topNiche =
                    new PanelObj(
                            this,
                            dimensions.width + (2 * nicheDepth),
                            nicheHeight,
                            height,
                            "Material__niche"
                    );
            topNiche.setRotation(Vector3.X, -90, true);
            topNiche.setPosition(
                    0,
                    dimensions.height + height *.5f,
                    -dimensions.depth + depthTranslation + 18,
                    true
            );
            topNiche.applyShade(Shades.NICHE);
            topNiche.setSelectable(false);
        }
    }

    @Override
    public OrientedBoundingBox getObjectBoundingBox() {
        // The box is reset on every call and returned as is, without being fitted to the children.
        OrientedBoundingBox result = boundingBox;
        result.reset();
        return result;
    }

    @Override
    public OrientedBoundingBox getWorldBoundingBox(Matrix4 model, Vector3 scale) {
        OrientedBoundingBox result = this.worldBoundingBox;
        result.reset();
        return result;
    }

    @Override
    public void updateBoundingBoxes() {
        boundingBox.reset();
        worldBoundingBox.reset();
    }
}
