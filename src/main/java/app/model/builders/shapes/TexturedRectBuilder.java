/*
 * Turns a textured RectShape into one quad of two triangles. Its material is assembled step by
 * step from the shape's flags: an optional texture region cut from an atlas texture, an optional
 * tint, optional depth-test disabling, a fixed alpha test, and blending when asked for or when
 * opacity is below 1. Each corner carries position, normal and its own UV, plus a colour when
 * vertex colours are on.
 */
package app.model.builders.shapes;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.DepthTestAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;

import app.model.api.ShapeBuilder;
import app.render.model.scene.attribute.TextureRegionAttribute;
import com.badlogic.gdx.graphics.g3d.Material;
import app.render.model.texture.AtlasProvider;
import app.shape.RectShape;
import app.shape.Shape;

public final class TexturedRectBuilder implements ShapeBuilder {

    public TexturedRectBuilder() {
    }

    @Override
    public void build(Shape shape, ModelBuilder modelBuilder) {
        RectShape.TexturedRect texturedShape = (RectShape.TexturedRect) shape;
        Material attributes = new Material();
        // With no texture the quad is drawn untextured; the remaining steps still apply.
        if (texturedShape.texture != null) {
            // texture.source must be an AtlasProvider, or the cast throws ClassCastException.
            // uvStart and uvEnd give the region's u,v and u2,v2 bounds.
            TextureRegion textureRegion = new TextureRegion(((AtlasProvider) texturedShape.texture.source).texture, texturedShape.texture.uvStart.x, texturedShape.texture.uvStart.y, texturedShape.texture.uvEnd.x, texturedShape.texture.uvEnd.y);
            // flipped mirrors the region vertically only; a horizontal flip is never applied.
            textureRegion.flip(false, texturedShape.flipped);
            attributes.set(new TextureRegionAttribute(TextureAttribute.Diffuse, textureRegion));
            if (texturedShape.manageTexture) {
                // manage hands the texture to the built model, which disposes it along with
                // itself, so do not set manageTexture for a texture other code still uses.
                modelBuilder.manage(textureRegion.getTexture());
            }
        }

        // A tint applies only when vertex colours are off; with both set, the vertex colours are
        // used and the tint is ignored.
        if (!texturedShape.useVertexColors && texturedShape.tinted) {
            attributes.set(ColorAttribute.createDiffuse(texturedShape.color.red, texturedShape.color.green, texturedShape.color.blue, texturedShape.color.alpha));
        }

        if (!texturedShape.depthTest) {
            // Depth testing is disabled only when depthTest is false; otherwise the material adds
            // no depth attribute at all.
            attributes.set(new DepthTestAttribute(0));
        }

        // Fragments with alpha below 0.01 are discarded, so fully transparent texels write neither
        // colour nor depth.
        attributes.set(new FloatAttribute(FloatAttribute.AlphaTest, 0.01F));

        // A rectangle shown partly transparent is blended too.
        if (texturedShape.blended || texturedShape.opacity < 1f) {
            // Example: opacity 0.5 with blended false still turns on blending at 0.5, while
            // opacity 1 with blended false leaves the quad unblended.
            attributes.set(new BlendingAttribute(true, texturedShape.opacity));
        }

        Node node = modelBuilder.node();
        node.id = texturedShape.id;
        // Mask 3|8|16 is position, unpacked colour, normal and texture coordinates.
        MeshPartBuilder partBuilder = modelBuilder.part(node.id, 4, 3L | 8L | 16L, attributes);
        MeshPartBuilder.VertexInfo[] vertices = new MeshPartBuilder.VertexInfo[4];
        for (int i = 0; i < 4; ++i) {
            // Each vertex's UV is read from the uvs array, not from the region bounds set above.
            vertices[i] = (new MeshPartBuilder.VertexInfo()).setPos(texturedShape.corners[i].x, texturedShape.corners[i].y, texturedShape.corners[i].z).setUV(texturedShape.uvs[i].x, texturedShape.uvs[i].y).setNor(texturedShape.normal.x, texturedShape.normal.y, texturedShape.normal.z);
            if (texturedShape.useVertexColors) {
                vertices[i].setCol(texturedShape.vertexColors[i].red, texturedShape.vertexColors[i].green, texturedShape.vertexColors[i].blue, texturedShape.vertexColors[i].alpha);
            }
        }

        partBuilder.rect(vertices[0], vertices[1], vertices[2], vertices[3]);
    }
}
