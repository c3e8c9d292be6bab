package app.render.engine.shader.scene;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.shaders.BaseShader;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.talrerel.quadenix.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

import app.render.engine.shader.ProgramSources;
import app.render.shader.rule.ShaderConfig;
import app.render.shader.uniform.MaterialUniforms;
import app.render.shader.uniform.TransformUniforms;

/**
 * A scene model shader built from the GLSL files a {@link ShaderConfig} names, for renderables
 * with the same vertex layout and material attributes as the one it was made for. It sets the
 * camera, the model transform and normal matrix, the diffuse colour and texture, and the opacity
 * of blended materials, and applies the config's depth and cull state.
 */
public class SceneShader extends InnerBaseShader {
    public final ShaderConfig config;
    private final long vertexMask;
    private final long materialMask;
    private final int opacity;

    public SceneShader(final Renderable renderable, final ShaderConfig config) {
        this(renderable, config, null);
    }

    /**
     * With a null renderable the shader is shared by parts that differ: {@code defines} then say
     * what they all have, and the diffuse texture is bound whenever a part has one.
     */
    protected SceneShader(final Renderable renderable, final ShaderConfig config, final String defines) {
        this.config = config;
        this.vertexMask = renderable == null ? 0L : renderable.meshPart.mesh.getVertexAttributes().getMask();
        this.materialMask = renderable == null || renderable.material == null ? 0L : renderable.material.getMask();

        register("u_projViewTrans", new GlobalSetter() {
            @Override
            public void set(BaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
                shader.set(inputID, shader.camera.combined);
            }
        });
        register(TransformUniforms.worldTransform, TransformUniforms.worldTransformSetter);
        register(TransformUniforms.normalMatrix, TransformUniforms.normalMatrixSetter);
        if (renderable != null) {
            register(MaterialUniforms.diffuseColor, MaterialUniforms.diffuseColorSetter);
            register(MaterialUniforms.diffuseTexture, MaterialUniforms.diffuseTextureSetter);
            register(MaterialUniforms.diffuseUvTransform, MaterialUniforms.diffuseUvSetter);
        } else {
            register("u_diffuseTexture", new LocalSetter() {
                @Override
                public void set(BaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
                    final TextureAttribute texture = (TextureAttribute) combinedAttributes.get(TextureAttribute.Diffuse);
                    if (texture != null) shader.set(inputID, shader.context.textureBinder.bind(texture.textureDescription));
                }
            });
        }
        this.opacity = register("u_opacity", new LocalSetter() {
            @Override
            public void set(BaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
                final BlendingAttribute blending = (BlendingAttribute) combinedAttributes.get(BlendingAttribute.Type);
                shader.set(inputID, blending == null ? 1f : blending.opacity);
            }
        });

        final int quality = config.context == null ? 0 : config.context.ordinal();
        final String prefix = ProgramSources.defines(renderable, quality) + (defines == null ? "" : defines);
        init(ProgramSources.program(prefix,
                config.vertexShaderName, config.fragmentShaderName), renderable);
    }

    @Override
    public void init() {
    }

    @Override
    public boolean canRender(final Renderable renderable) {
        final long material = renderable.material == null ? 0L : renderable.material.getMask();
        return vertexMask == renderable.meshPart.mesh.getVertexAttributes().getMask() && materialMask == material;
    }

    @Override
    public void begin(final Camera camera, final RenderContext context) {
        super.begin(camera, context);
        context.setDepthTest(config.depthTest ? config.depthFunc : 0);
        context.setCullFace(config.cullFace);
    }

    @Override
    public void render(final Renderable renderable, final Attributes combinedAttributes) {
        final BlendingAttribute blending = (BlendingAttribute) combinedAttributes.get(BlendingAttribute.Type);
        if (blending != null && blending.blended) {
            context.setBlending(true, blending.sourceFunction, blending.destFunction);
            context.setDepthMask(false);
        } else {
            context.setBlending(false, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            context.setDepthMask(true);
        }
        super.render(renderable, combinedAttributes);
    }

    @Override
    public int compareTo(final Shader other) {
        return other == this ? 0 : 1;
    }

    @Override
    public void dispose() {
        program.dispose();
        super.dispose();
    }
}
