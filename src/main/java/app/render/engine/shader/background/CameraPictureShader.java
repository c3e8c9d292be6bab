/*
 * Base of the camera picture shaders. Each subclass registers one sampler per plane, then calls
 * compile with its fragment file, which is paired with shaders/camera.vert. Each plane's setter
 * runs per renderable and binds the texture that the quad's material holds under a given attribute
 * type. begin sets the state for a background drawn first, and marker keeps the current camera
 * frame.
 */
package app.render.engine.shader.background;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.shaders.BaseShader;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.talrerel.quadenix.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

import app.render.engine.shader.ProgramSources;
import app.tracking.EmptyMarker;

/**
 * Draws the camera picture behind the scene: a screen-filling quad whose material holds the
 * picture's planes as textures (the first plane as its diffuse texture, the second as its
 * specular one, the third as its bump one). {@link #marker} is the camera frame the planes are of.
 */
abstract class CameraPictureShader extends InnerBaseShader {
    /** The camera frame being drawn. */
    public EmptyMarker marker;

    /** Compiles the program with the fragment shader of the picture's format, once its uniforms are registered. */
    protected void compile(final String fragmentName) {
        // Every picture format shares shaders/camera.vert; only the fragment file differs, and no
        // defines are added.
        init(ProgramSources.program("", "shaders/camera.vert", fragmentName), null);
    }

    public void setMarker(final EmptyMarker marker) {
        this.marker = marker;
    }

    /** Binds one plane of the picture, held by the quad's material under the attribute type. */
    protected void registerPlane(final String uniform, final long attributeType) {
        register(uniform, new LocalSetter() {
            @Override
            public void set(BaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
                // The quad's material must hold a texture under that type; without one, plane is
                // null and the next line throws.
                final TextureAttribute plane = (TextureAttribute) combinedAttributes.get(attributeType);
                // The binder chooses a texture unit, and the sampler is given that unit number.
                shader.set(inputID, shader.context.textureBinder.bind(plane.textureDescription));
            }
        });
    }

    @Override
    public void begin(final Camera camera, final RenderContext context) {
        super.begin(camera, context);
        // Drawn first and at the far plane: nothing is tested against it, nothing is hidden.
        context.setDepthTest(0);
        context.setDepthMask(false);
        // Culling is off, so the quad is drawn whatever its winding.
        context.setCullFace(0);
    }
}
