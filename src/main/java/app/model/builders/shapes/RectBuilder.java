/*
 * Turns a RectShape into one quad of two triangles, always drawn with alpha blending. Depth
 * testing follows depthTest. Colour comes either from per-corner vertex colours or from one
 * diffuse colour, never both. All four corners share the shape's single normal.
 */
package app.model.builders.shapes;

import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.DepthTestAttribute;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;

import app.model.api.ShapeBuilder;
import com.badlogic.gdx.graphics.g3d.Material;
import app.shape.RectShape;
import app.shape.Shape;

public final class RectBuilder implements ShapeBuilder {

    public RectBuilder() {
    }

    @Override
    public void build(Shape shape, ModelBuilder modelBuilder) {
        RectShape rectShape = (RectShape) shape;
        // 770 and 771 are GL_SRC_ALPHA and GL_ONE_MINUS_SRC_ALPHA, the standard alpha blend.
        Material attributes = new Material(new Attribute[]{new BlendingAttribute(770, 771)});
        if (rectShape.depthTest) {
            // 515 is GL_LEQUAL; the function 0 in the else branch turns depth testing off.
            attributes.set(new DepthTestAttribute(515));
        } else {
            attributes.set(new DepthTestAttribute(0));
        }

        if (!rectShape.useVertexColors) {
            attributes.set(ColorAttribute.createDiffuse(rectShape.color.red, rectShape.color.green, rectShape.color.blue, rectShape.color.alpha));
        }

        Node node = modelBuilder.node();
        node.id = rectShape.id;
        // Mask 11 is 1|2|8, meaning position, unpacked colour and normal, so the colour slot
        // exists even when only the diffuse colour is used.
        MeshPartBuilder partBuilder = modelBuilder.part(node.id, 4, 11L, attributes);
        MeshPartBuilder.VertexInfo[] vertices = new MeshPartBuilder.VertexInfo[4];

        // Reads corners[0..3], and vertexColors[0..3] when vertex colours are on; shorter arrays
        // throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 4; ++i) {
            vertices[i] = (new MeshPartBuilder.VertexInfo()).setPos(rectShape.corners[i].x, rectShape.corners[i].y, rectShape.corners[i].z).setNor(rectShape.normal.x, rectShape.normal.y, rectShape.normal.z);
            if (rectShape.useVertexColors) {
                vertices[i].setCol(rectShape.vertexColors[i].red, rectShape.vertexColors[i].green, rectShape.vertexColors[i].blue, rectShape.vertexColors[i].alpha);
            }
        }

        // Corners go to rect in array order, so they must run around the quad's edge, not across
        // it.
        partBuilder.rect(vertices[0], vertices[1], vertices[2], vertices[3]);
    }
}
