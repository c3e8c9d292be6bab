/*
 * Builds a flat, single-colour rectangle whose corners and normal come from a transform matrix.
 * Loading the class registers the factory under the "ColorQuad3D" key. A ColorQuad3DParams carries
 * that id, and the factory's create turns it into a RectShape wrapped in a ColorQuad3D.
 */
package app.render.shapes3d;

import app.engine.ecs.Entity;
import app.render.attribute.Attribute2;
import app.render.attribute.IndexedAttribute;
import app.render.scene.ModelRenderer;
import app.render.scene.Representation3D;
import app.geom.vector3.Vector32;
import app.geom.vector4.Color2;
import app.geom.matrix.Event;
import app.shape.RectShape;
import app.util.ResourceHelper;

public final class ColorQuad3D extends Representation3D {

    public static final long typeId = Representation3D.registerKey("ColorQuad3D", new ColorQuad3DFactory());

    private ColorQuad3D(Entity entity, Attribute2 attribute) {
        super(entity, attribute);
    }

    public static final class ColorQuad3DFactory implements ModelRenderer.RenderFactory {

        private ColorQuad3DFactory() {
        }

        @Override
        public Representation3D create(Entity entity, ModelRenderer.RenderKey key) {
            ColorQuad3DParams params = (ColorQuad3DParams) key;
            RectShape builder = new RectShape();
            // The normal is read from elements 4 to 6 of the matrix, not computed from the
            // transformed corners.
            builder.normal.setComponents(params.matrix.values[4], params.matrix.values[5], params.matrix.values[6]);
            builder.color.copyFrom(params.color);
            // A mirroring transform reverses the winding order of the corners.
            if (params.matrix.determinant() > 0) {
                // Corners are centred on the origin in the local XZ plane, so width 2 and height 4
                // give (-1,0,-2), (-1,0,2), (1,0,2), (1,0,-2).
                builder.corners[0] = new Vector32(-params.width * 0.5F, 0, -params.height * 0.5F);
                builder.corners[1] = new Vector32(-params.width * 0.5F, 0, params.height * 0.5F);
                builder.corners[2] = new Vector32(params.width * 0.5F, 0, params.height * 0.5F);
                builder.corners[3] = new Vector32(params.width * 0.5F, 0, -params.height * 0.5F);
            } else {
                // A determinant of exactly zero also takes this reversed order.
                builder.corners[3] = new Vector32(-params.width * 0.5F, 0, -params.height * 0.5F);
                builder.corners[2] = new Vector32(-params.width * 0.5F, 0, params.height * 0.5F);
                builder.corners[1] = new Vector32(params.width * 0.5F, 0, params.height * 0.5F);
                builder.corners[0] = new Vector32(params.width * 0.5F, 0, -params.height * 0.5F);
            }
            // The matrix moves the corners only after they are laid out, so width and height are
            // sizes before any scaling it applies.
            for (Vector32 vertex : builder.corners) {
                vertex.transform(params.matrix);
            }
            IndexedAttribute attribute = new IndexedAttribute(ResourceHelper.appendTimestamp(ResourceHelper.newBuilderFromString("colorQuad_")), builder);
            return new ColorQuad3D(entity, attribute);
        }

    }

    public static final class ColorQuad3DParams extends ModelRenderer.RenderKey {

        public final float width, height;
        public final Color2 color = new Color2();
        /**
         * Kept by reference, so changes made to this matrix before create runs move the quad.
         */
        public final Event matrix;

        public ColorQuad3DParams(float width, float height, Event matrix, Color2 color) {
            super(ColorQuad3D.typeId);
            this.width = width;
            this.height = height;
            this.color.copyFrom(color);
            this.matrix = matrix;
        }

    }

}
