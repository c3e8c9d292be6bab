/*
 * Builds a flat mesh from 2D points. Each point becomes a vertex built with 0 as the extra
 * argument, and the vertices are kept twice: once as given, and once shifted so that their
 * bounding box is centered on the origin. Static helpers measure, mirror and translate vertex
 * lists, building new vectors rather than changing the source.
 */
package app.render.mesh;

import app.geom.vector2.Vector22;
import app.geom.vector3.Vector32;
import app.render.Resource;
import app.render.attribute.Attribute2;
import com.badlogic.gdx.math.collision.BoundingBox;
import engine.collections.InnerArray;

public class Mesh2 implements Resource{
    public String name;
    public final InnerArray<Vector22> attributes;
    public final InnerArray<Vector32> vertices;
    public final InnerArray<Vector32> centeredVertices;
    public final Attribute2 material;

    public Mesh2(Attribute2 material, String name, InnerArray<Vector22> attributes){
        this.material = material;
        this.name = name;
        this.attributes = attributes;
        this.vertices = createVertices();

        // A second, separate list is built because centering subtracts in place, and reusing the
        // first list would shift vertices as well. For example, points (0,0) and (4,2) have box
        // center (2,1), which gives centered points (-2,-1) and (2,1).
        final InnerArray<Vector32> vertices = createVertices();
        final BoundingBox bounds = new BoundingBox();
        final Vector32 mean;

        // Resets the box to empty, so the first ext sets its extent instead of merging with
        // existing bounds.
        bounds.inf();
        for(final Vector32 vertice : vertices) bounds.ext(vertice.x, vertice.y, vertice.z);

        mean = new Vector32(bounds.getCenterX(), bounds.getCenterY(), bounds.getCenterZ());
        for(final Vector32 vertice : vertices) vertice.subtract(mean);

        this.centeredVertices = vertices;
    }

    public static Vector32 computeDimensions(InnerArray<Vector32> vertices) {
        final BoundingBox bounds = new BoundingBox();
        final Vector32 dimension;

        dimension = new Vector32(0f);

        bounds.inf();
        for(final Vector32 vertice : vertices) bounds.ext(vertice.x, vertice.y, vertice.z);

        // Each extent is max minus min along one axis, so points (0,0,0) and (4,2,0) give (4,2,0).
        dimension.setComponents(bounds.getWidth(), bounds.getHeight(), bounds.getDepth());
        return dimension;
    }

    @Override
    public Attribute2 getMaterial() {
        return material;
    }

    @Override
    public void dispose() {
        // attributes is the same list that was passed to the constructor, so clearing it also
        // empties the caller's list.
        centeredVertices.clear();
        vertices.clear();
        attributes.clear();
    }

    public final InnerArray<Vector32> createVertices() {
        final InnerArray<Vector32> vertices;

        vertices = new InnerArray<Vector32>(16);
        for(Vector22 attribute : attributes) vertices.add(new Vector32(attribute, 0));

        return vertices;
    }

    public static InnerArray<Vector32> mirror(final InnerArray<Vector32> source, final MirrorAxis mode){
        final InnerArray<Vector32> mirrored;
        Object[] values;

        mirrored = new InnerArray<Vector32>(16);
        if(!source.isEmpty()) {
            for(Vector32 value : source) {
                value = new Vector32(value);

                // Mirroring across an axis negates the other coordinate
                switch(mode) {
                    case MIRROR_MODE_X:
                        value.y *= -1.0F;
                    break;

                    case MIRROR_MODE_Y:
                        value.x *= -1.0F;
                    break;
                }

                mirrored.add(value);
            }
            // Reverse the order in place
            values = mirrored.toArray();
            for(int val = 0; val < mirrored.size; val++) {
                mirrored.items[mirrored.size - val - 1] = (Vector32) values[val];
            }
        }
        return mirrored;
    }

    public static InnerArray<Vector32> translate(final InnerArray<Vector32> source, final Vector32 vector){
        final InnerArray<Vector32> translated;

        translated = new InnerArray<Vector32>(16);
        for(Vector32 value : source) {
            value = new Vector32(value);
            value.add(vector);

            translated.add(value);
        }

        return translated;
    }

    public enum MirrorAxis {
        MIRROR_MODE_X,
        MIRROR_MODE_Y
    }
}
