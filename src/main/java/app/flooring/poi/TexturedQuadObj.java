/*
 * A flat quad scene object, sized width by height and shifted by an offset, drawn with a texture,
 * a pixmap made into a texture, or a plain color. The constructors and configure only store these
 * settings and place the object without physics, support or selection. rebuildModel turns them
 * into Quad3DParams and attaches them through the component registry, so nothing is attached until
 * it runs.
 */
package app.flooring.poi;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.SimpleObj;

import app.render.attribute.AssetDescriptor2;
import app.render.texture.LoadedTexture;
import com.badlogic.gdx.utils.GdxRuntimeException;
import app.geom.vector4.Color2;
import app.geom.vector3.Vector32;
import app.engine.ecs.ComponentRegistry;
import app.render.ServiceLocator;
import app.render.shapes3d.Quad3D.Quad3DParams;
import app.render.model.texture.AtlasProvider;
import app.ui.picking.CollisionType;

public class TexturedQuadObj extends SimpleObj {
    public final Vector32 offset;
    public LoadedTexture textureSource;
    public Pixmap texturePixmap;
    public Color2 defaultColor;
    public float width;
    public float height;

    public TexturedQuadObj(final BasicObj parent, final Vector32 offset, final Vector3 position, final float w, final float h, final LoadedTexture textureSource, final String name) {
        super(parent);
        // offset is final, so configure copies into this vector instead of replacing it.
        this.offset = new Vector32(0.0f);
        this.configure(offset, position, w, h, textureSource, null, name, null);
    }

    public TexturedQuadObj(final BasicObj parent, final Vector32 offset, final Vector3 position, final float w, final float h, final Color2 defaultColor, final String name) {
        super(parent);
        this.offset = new Vector32(0.0f);
        this.configure(offset, position, w, h, null, null, name, defaultColor);
    }

    public void rebuildModel() {
        final Quad3DParams params;
        // Source priority is texture, then pixmap, then default color; the first one that is not
        // null is used.
        if (null != this.textureSource) {
            params = new Quad3DParams(this.width, this.height, this.offset, this.textureSource, new Vector32(0.0f));
        } else if (this.texturePixmap != null) {
            final AssetDescriptor2 descriptor = AssetDescriptor2.forName("internal_texture", true);
            // Each rebuild from a pixmap creates a new Texture and wraps it under the
            // internal_texture descriptor.
            params = new Quad3DParams(this.width, this.height, this.offset, new AtlasProvider(descriptor, new Texture(this.texturePixmap)), new Vector32(0.0f));
        } else {
            if (null == this.defaultColor) {
                // With neither texture, pixmap nor color set there is nothing to draw, so the
                // rebuild throws.
                throw new GdxRuntimeException("No texture defined for the quad default model");
            }
            params = new Quad3DParams(this.width, this.height, this.offset, this.defaultColor, new Vector32(0.0f));
        }
        ComponentRegistry.getInstance().attachSystems(this, params);
        this.updateMatrix();
    }

    public void configure(final Vector32 offset, Vector3 position, final float w, final float h, final LoadedTexture textureSource, final Pixmap texturePixmap, final String name, final Color2 defaultColor) {
        this.setName(name);
        this.setPhysicMode(CollisionType.NO_PHYSIC);
        this.setPhysicalSupport(false);
        this.setSelectable(false);
        this.offset.copyFrom(offset);
        this.width = w;
        this.height = h;
        this.textureSource = textureSource;
        this.texturePixmap = null;
        this.defaultColor = defaultColor;
        this.setPosition(position.x, position.y, position.z, false);
    }
}
