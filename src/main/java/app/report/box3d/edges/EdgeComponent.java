/*
 * Describes one panel edge as a render key and builds its mesh. The key's typeId is registered
 * with Representation3D together with EdgeFactory, so an entity carrying this key gets its
 * representation from the factory's create. create sweeps the profile into an indexed mesh and
 * wraps it in a representation under a timestamped name. It then gives every material of the model
 * the key's material id and the AO texture as its diffuse. sweep lays out four vertices and two
 * triangles per profile side, with u across the panel width and v along the perimeter.
 */
package app.report.box3d.edges;

import app.engine.ecs.Entity;
import app.geom.vector3.Vector32;
import app.render.attribute.IndexedAttribute;
import app.render.model.scene.ModelComponent;
import app.render.model.scene.ao.AoTexture;
import app.render.scene.ModelRenderer;
import app.render.scene.Representation3D;
import app.shape.IndexedMeshShape;
import app.util.ResourceHelper;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import engine.collections.InnerArray;

/**
 * Render key of one edge of a cupboard panel: the panel's profile (in the XY plane) swept along z
 * over the panel's width, shaded with the panel's ambient occlusion texture and named by its
 * material so that shades find it.
 */
public class EdgeComponent extends ModelRenderer.RenderKey {

    /**
     * Registered once, when the class loads; the returned id is what ties keys of this class to
     * EdgeFactory.
     */
    public static final long typeId = Representation3D.registerKey("PanelEdge", new EdgeFactory());

    public final AoTexture aoTexture;
    public final InnerArray<Vector32> vertices;
    public final float panelWidth;
    public final AoTexture.EdgeSide edgeSide;
    public final String materialId;
    /** An edged profile is closed: its last point joins its first. */
    public final boolean edged;

    public EdgeComponent(AoTexture aoTexture, InnerArray<Vector32> vertices, float panelWidth,
                         AoTexture.EdgeSide edgeSide, String materialId, boolean edged) {
        super(typeId);
        this.aoTexture = aoTexture;
        this.vertices = vertices;
        this.panelWidth = panelWidth;
        this.edgeSide = edgeSide;
        this.materialId = materialId;
        this.edged = edged;
    }

    public static final class EdgeFactory implements ModelRenderer.RenderFactory {

        /** Position, normal and texture coordinates. */
        private static final int STRIDE = 8;

        @Override
        public Representation3D create(Entity entity, ModelRenderer.RenderKey key) {
            final EdgeComponent edge = (EdgeComponent) key;
            final Representation3D representation = new Representation3D(entity,
                    new IndexedAttribute(ResourceHelper.appendTimestamp(ResourceHelper.newBuilderFromString("Edge_")), sweep(edge)));
            // Every material of the instance is renamed and given the AO texture as its diffuse
            // attribute, which replaces any diffuse texture it already had.
            for (final Material material : ((ModelComponent) representation.model).instance.materials) {
                material.id = edge.materialId;
                material.set(TextureAttribute.createDiffuse(edge.aoTexture.texture));
            }
            return representation;
        }

        /**
         * One quad per side of the profile, from z = 0 to the panel width; v runs along the profile
         * (from the panel side the edge is on), u along the width.
         */
        private static IndexedMeshShape sweep(EdgeComponent edge) {
            final InnerArray<Vector32> profile = edge.vertices;
            final int points = profile.size;
            // An open profile of n points has n - 1 sides, and a closed one adds the side from the
            // last point back to the first, so 4 points give 3 or 4 sides.
            final int sides = edge.edged ? points : points - 1;
            final IndexedMeshShape shape = new IndexedMeshShape();
            shape.components = IndexedMeshShape.VertexComponent.COMPONENT_POSITION.value
                    | IndexedMeshShape.VertexComponent.COMPONENT_NORMAL.value
                    | IndexedMeshShape.VertexComponent.COMPONENT_TEXTURECOORD.value;
            // An open profile with fewer than two points, or a closed one with none, returns a
            // shape with its components set but no vertex or index arrays.
            if (sides <= 0) {
                return shape;
            }
            // The whole perimeter is summed first, so that the second pass can give each corner
            // its fraction of it as v.
            float perimeter = 0f;
            for (int i = 0; i < sides; i++) {
                perimeter += distance(profile.get(i), profile.get((i + 1) % points));
            }
            // Vertices are not shared between sides, so each quad keeps its own flat normal: four
            // vertices of eight floats per side.
            shape.vertices = new float[sides * 4 * STRIDE];
            shape.indices = new short[sides * 6];
            float along = 0f;
            for (int i = 0; i < sides; i++) {
                final Vector32 a = profile.get(i);
                final Vector32 b = profile.get((i + 1) % points);
                final float length = distance(a, b);
                // The side's normal in the profile plane: its direction turned a quarter clockwise.
                final float nx = length == 0f ? 0f : (b.y - a.y) / length;
                final float ny = length == 0f ? 0f : (a.x - b.x) / length;
                // v0 and v1 are the fractions of the perimeter reached at the side's start and
                // end: sides of length 1 and 3 on a perimeter of 4 give 0..0.25 and 0.25..1. A
                // zero perimeter maps every corner to 0.
                final float v0 = v(edge, perimeter == 0f ? 0f : along / perimeter);
                along += length;
                final float v1 = v(edge, perimeter == 0f ? 0f : along / perimeter);
                // The order a, b at z = 0, then b, a at the panel width, takes the quad's corners
                // round its outline in turn, which the two triangles below rely on.
                int o = i * 4 * STRIDE;
                o = put(shape.vertices, o, a, 0f, nx, ny, 0f, v0);
                o = put(shape.vertices, o, b, 0f, nx, ny, 0f, v1);
                o = put(shape.vertices, o, b, edge.panelWidth, nx, ny, 1f, v1);
                put(shape.vertices, o, a, edge.panelWidth, nx, ny, 1f, v0);
                final int base = i * 4;
                final int k = i * 6;
                // Two triangles, base-1-2 and base-2-3, cover the quad.
                shape.indices[k] = (short) base;
                shape.indices[k + 1] = (short) (base + 1);
                shape.indices[k + 2] = (short) (base + 2);
                shape.indices[k + 3] = (short) base;
                shape.indices[k + 4] = (short) (base + 2);
                shape.indices[k + 5] = (short) (base + 3);
            }
            return shape;
        }

        /** The darkening starts at the panel: a top edge reads the texture the other way up. */
        private static float v(EdgeComponent edge, float t) {
            return edge.edgeSide == AoTexture.EdgeSide.TOP ? 1f - t : t;
        }

        /**
         * Writes one vertex as x, y, the point's z plus the sweep offset, a normal with zero z,
         * then u and v, and returns the offset of the next vertex.
         */
        private static int put(float[] out, int o, Vector32 p, float z, float nx, float ny, float u, float v) {
            out[o] = p.x;
            out[o + 1] = p.y;
            out[o + 2] = p.z + z;
            out[o + 3] = nx;
            out[o + 4] = ny;
            out[o + 5] = 0f;
            out[o + 6] = u;
            out[o + 7] = v;
            return o + STRIDE;
        }

        /**
         * Full 3D length, so any z difference between profile points counts in the perimeter.
         */
        private static float distance(Vector32 a, Vector32 b) {
            return (float) Math.sqrt((b.x - a.x) * (b.x - a.x) + (b.y - a.y) * (b.y - a.y) + (b.z - a.z) * (b.z - a.z));
        }
    }
}
