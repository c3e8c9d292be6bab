/*
 * Turns a SphereShape into a triangle mesh node with no id, in a part named internal_sphere with
 * the shape's diffuse colour, built by libGDX's SphereShapeBuilder.
 */
package app.model.builders.shapes;

import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.g3d.utils.shapebuilders.SphereShapeBuilder;

import app.model.api.ShapeBuilder;
import com.badlogic.gdx.graphics.g3d.Material;
import app.shape.Shape;
import app.shape.SphereShape;

public final class SphereBuilder implements ShapeBuilder {

    public SphereBuilder() {
    }

    @Override
    public void build(Shape shape, ModelBuilder modelBuilder) {
        SphereShape sphereShape = (SphereShape) shape;
        Node node = modelBuilder.node();
        node.id = null;
        MeshPartBuilder partBuilder = modelBuilder.part("internal_sphere", 4, 3L | 8L, new Material(new Attribute[]{ColorAttribute.createDiffuse(sphereShape.color.red, sphereShape.color.green, sphereShape.color.blue, sphereShape.color.alpha)}));
        // size.x, size.y and size.z are the width, height and depth, and divisionsU and divisionsV
        // set the segment counts. angleU and angleV give each direction's start angle (x) and end
        // angle (y), so partial spheres are possible. No centre is passed.
        SphereShapeBuilder.build(partBuilder, sphereShape.size.x, sphereShape.size.y, sphereShape.size.z, sphereShape.divisionsU, sphereShape.divisionsV, sphereShape.angleU.x, sphereShape.angleU.y, sphereShape.angleV.x, sphereShape.angleV.y);
    }
}
