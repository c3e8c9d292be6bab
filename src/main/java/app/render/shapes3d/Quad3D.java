/*
 * Builds an axis-aligned textured or coloured rectangle centred on the origin, either lying flat
 * in the XZ plane or standing in the XY plane. Loading the class registers Quad3DFactory under the
 * "Quad3D" key, and each Quad3DParams carries that id. The factory's create reads the params to
 * set corners, texture coordinates and colour. For animated textured quads it also builds a
 * SurfaceStyle, which the Quad3D keeps and returns as its shader type.
 */
package app.render.shapes3d;

import app.engine.ecs.Entity;
import app.render.attribute.Attribute2;
import app.render.attribute.IndexedAttribute;
import app.render.scene.ModelRenderer;
import app.render.scene.Representation3D;
import app.geom.vector2.Vector22;
import app.geom.vector3.Vector32;
import app.geom.vector4.Color2;
import app.shape.RectShape;
import app.shape.Shape;
import app.render.texture.LoadedTexture;
import app.render.texture.LoadedTexture.Wrap;
import app.render.engine.shader.Surface2.SurfaceStyle;
import app.graphics.batch.renderer.ShaderBatch.ShaderAttribute;
import app.util.ResourceHelper;

public final class Quad3D extends Representation3D {

    public static final long typeId;
    static {
        typeId = Representation3D.registerKey("Quad3D", new Quad3DFactory());
    }
    /**
     * Non-null only for quads from the animated constructor that have a texture.
     */
    public final SurfaceStyle surface;

    private Quad3D(Entity entity, Attribute2 attribute, SurfaceStyle surface) {
        super(entity, attribute);
        this.surface = surface;
    }

    /**
     * Animated textured quads hand back their SurfaceStyle in place of the inherited shader type.
     */
    @Override
    public ShaderAttribute getShaderType() {
        ShaderAttribute attribute = super.getShaderType();
        return surface != null ? surface : attribute;
    }

    public static class Quad3DFactory implements ModelRenderer.RenderFactory {

        private Quad3DFactory() {
        }

        @Override
        public Representation3D create(Entity entity, ModelRenderer.RenderKey key) {
            Quad3DParams params = (Quad3DParams) key;
            RectShape.TexturedRect mesh = new RectShape.TexturedRect();
            Vector32 origin = new Vector32(0F);
            mesh.normal.copyFrom(params.normal);
            // Only animated quads use the offset. A flat quad is raised to offset.y and a standing
            // one is moved to offset.z, and the other components are ignored. Non-animated quads
            // sit at 0 whatever offset was given.
            if (params.animated) {
                // Only a normal equal to UNIT_Y lays the quad flat. Any other normal, such as
                // (1,0,0), still gives a quad in the XY plane.
                if (mesh.normal.equals(Vector32.UNIT_Y)) {
                    Vector32 vertex0 = new Vector32(origin);
                    vertex0.add(-params.width / 2, params.offset.y, -params.height / 2);
                    mesh.corners[0] = vertex0;
                    Vector32 vertex3 = new Vector32(origin);
                    vertex3.add(params.width / 2, params.offset.y, -params.height / 2);
                    mesh.corners[3] = vertex3;
                    Vector32 vertex1 = new Vector32(origin);
                    vertex1.add(-params.width / 2, params.offset.y, params.height / 2);
                    mesh.corners[1] = vertex1;
                    Vector32 vertex2 = new Vector32(origin);
                    vertex2.add(params.width / 2, params.offset.y, params.height / 2);
                    mesh.corners[2] = vertex2;
                } else {
                    // Corner 0 is the top-left (-w/2, +h/2) and corner 1 the bottom-left, so uv
                    // (0,0) lands top-left and (0,1) bottom-left.
                    Vector32 vertex0 = new Vector32(origin);
                    vertex0.add(-params.width / 2, params.height / 2, params.offset.z);
                    mesh.corners[0] = vertex0;
                    Vector32 vertex3 = new Vector32(origin);
                    vertex3.add(params.width / 2, params.height / 2, params.offset.z);
                    mesh.corners[3] = vertex3;
                    Vector32 vertex1 = new Vector32(origin);
                    vertex1.add(-params.width / 2, -params.height / 2, params.offset.z);
                    mesh.corners[1] = vertex1;
                    Vector32 vertex2 = new Vector32(origin);
                    vertex2.add(params.width / 2, -params.height / 2, params.offset.z);
                    mesh.corners[2] = vertex2;
                }
            } else {
                if (mesh.normal.equals(Vector32.UNIT_Y)) {
                    Vector32 vertex0 = new Vector32(origin);
                    vertex0.add(-params.width / 2, 0, -params.height / 2);
                    mesh.corners[0] = vertex0;
                    Vector32 vertex3 = new Vector32(origin);
                    vertex3.add(params.width / 2, 0, -params.height / 2);
                    mesh.corners[3] = vertex3;
                    Vector32 vertex1 = new Vector32(origin);
                    vertex1.add(-params.width / 2, 0, params.height / 2);
                    mesh.corners[1] = vertex1;
                    Vector32 vertex2 = new Vector32(origin);
                    vertex2.add(params.width / 2, 0, params.height / 2);
                    mesh.corners[2] = vertex2;
                } else {
                    Vector32 vertex0 = new Vector32(origin);
                    vertex0.add(-params.width / 2, params.height / 2, 0);
                    mesh.corners[0] = vertex0;
                    Vector32 vertex3 = new Vector32(origin);
                    vertex3.add(params.width / 2, params.height / 2, 0);
                    mesh.corners[3] = vertex3;
                    Vector32 vertex1 = new Vector32(origin);
                    vertex1.add(-params.width / 2, -params.height / 2, 0);
                    mesh.corners[1] = vertex1;
                    Vector32 vertex2 = new Vector32(origin);
                    vertex2.add(params.width / 2, -params.height / 2, 0);
                    mesh.corners[2] = vertex2;
                }
            }
            // Corners 0 and 3 share v = 0 and corners 1 and 2 share v = 1, so in every branch u
            // runs along width and v along height.
            mesh.uvs[0] = new Vector22(0F, 0F);
            mesh.uvs[3] = new Vector22(1F, 0F);
            mesh.uvs[1] = new Vector22(0F, 1F);
            mesh.uvs[2] = new Vector22(1F, 1F);
            mesh.flipped = true;

            SurfaceStyle style = null;
            if (params.texture != null) {
                // The wrap mode is set on the caller's texture object itself, so it stays REPEAT
                // for anything else using that texture.
                params.texture.setWrap(Wrap.REPEAT, Wrap.REPEAT);
                // The texture repeats once every 500 units of quad size.
                float dwFactor = params.width / 500F;
                float dhFactor = params.height / 500F;
                mesh.texture = new RectShape.TextureArea(params.texture);
                // A quad 1000 wide and 250 high gets uvEnd (2, 0.5), so the image tiles twice
                // across and covers half of it down.
                mesh.texture.uvEnd.set(new Vector22(dwFactor, dhFactor));
                mesh.tinted = false;
                mesh.color.setComponents(1, 1, 1, 1);

                // Static textured quads get a fixed opacity of 0.4. Animated ones leave the mesh
                // opacity alone and carry theirs in the surface style.
                if (!params.animated) {
                    mesh.opacity = 0.4F;
                }
                if (params.animated) {
                    style = new SurfaceStyle();
                    // The style holds the same Vector32 object as params.offset.
                    style.offset = params.offset;
                    style.opacity = params.opacity;
                    style.flipped = params.flipped;
                    style.uv = new Vector22(dwFactor, dhFactor);
                }
            } else if (params.color != null) {
                mesh.color.copyFrom(params.color);
                mesh.opacity = params.color.alpha;
            }
            Shape[] parts = {mesh};
            IndexedAttribute attribute = new IndexedAttribute(ResourceHelper.appendTimestamp(ResourceHelper.newBuilderFromString("Quad_")), parts);
            return new Quad3D(entity, attribute, style);
        }

    }

    /**
     * The three constructors give a static textured quad, an animated textured quad with opacity
     * and flip flag, or a plain colour quad. Each sets whichever of texture or color it does not
     * take to null.
     */
    public static class Quad3DParams extends ModelRenderer.RenderKey {

        public final boolean animated;
        public final LoadedTexture texture;
        public final float width, height;

        public final Vector32 offset = new Vector32(0F);
        public final Vector32 normal = new Vector32(0F);
        /**
         * Only the animated constructor sets opacity and flipped. The others leave them at 0 and
         * false, and create reads them only for animated quads.
         */
        public float opacity;
        public boolean flipped;
        public final Color2 color;

        public Quad3DParams(float width, float height, Vector32 normal, LoadedTexture texture, Vector32 offset) {
            super(Quad3D.typeId);
            this.width = width;
            this.height = height;
            this.texture = texture;
            this.normal.copyFrom(normal);
            this.offset.copyFrom(offset);
            this.animated = false;
            this.color = null;
        }

        public Quad3DParams(float width, float height, Vector32 normal, LoadedTexture texture, Vector32 offset, float opacity, boolean flipped) {
            super(Quad3D.typeId);
            this.width = width;
            this.height = height;
            this.texture = texture;
            this.normal.copyFrom(normal);
            this.offset.copyFrom(offset);
            this.opacity = opacity;
            this.flipped = flipped;
            this.animated = true;
            this.color = null;
        }

        /**
         * The colour is kept by reference. A null colour leaves the quad with neither texture nor
         * colour applied.
         */
        public Quad3DParams(float width, float height, Vector32 normal, Color2 color, Vector32 offset) {
            super(Quad3D.typeId);
            this.width = width;
            this.height = height;
            this.color = color;
            this.normal.copyFrom(normal);
            this.offset.copyFrom(offset);
            this.animated = false;
            this.texture = null;
        }

    }

}
