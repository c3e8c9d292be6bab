/*
 * Compiles one scene shader in its constructor. It records the vertex and material masks of the
 * first renderable, builds a define prefix and compiles the program from the config's GLSL files.
 * It then registers uniforms and initialises the shader, in that order. Later renderables are
 * accepted only when both masks match exactly. Each begin applies the config's depth test and
 * culling. Each render switches blending and depth writes by the material's blending attribute
 * before drawing.
 */
package app.render.shader.provider2;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.shaders.BaseShader;
import com.badlogic.gdx.graphics.g3d.shaders.DefaultShader;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.talrerel.quadenix.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

import app.render.engine.shader.ProgramSources;
import app.render.shader.rule.ShaderConfig;
import app.render.shader.uniform.TransformUniforms;

/**
 * A scene model shader built from the GLSL files a {@link ShaderConfig} names, for renderables
 * with the same vertex layout and material as the one it was made for. Subclasses add the
 * defines of the material ({@link #createPrefix}) and register its uniforms ({@link #begin}); this
 * class defines what the vertices hold, sets the camera, model transform, normal matrix and
 * opacity, and applies the config's depth and cull state.
 */
public abstract class BaseShaderProvider extends InnerBaseShader {
    public final ShaderConfig config;
    /**
     * The bits of the vertex attributes the shader was built for; 0 when it is made without a
     * renderable.
     */
    private final long vertexMask;
    private final long materialMask;

    /**
     * @param renderable the first renderable drawn with it, or null for a shader shared by parts
     *                   the prefix and uniforms of a subclass describe
     */
    public BaseShaderProvider(final Renderable renderable, final ShaderConfig config) {
        this.config = config;
        this.vertexMask = renderable == null ? 0L : renderable.meshPart.mesh.getVertexAttributes().getMask();
        this.materialMask = renderable == null || renderable.material == null ? 0L : renderable.material.getMask();
        // createPrefix and begin can be overridden and run inside this constructor, before the
        // body of a subclass's constructor. Overrides must not rely on fields the subclass sets
        // there.
        final String prefix = createPrefix(renderable, config);
        final ShaderProgram program = ProgramSources.program(prefix, config.vertexShaderName, config.fragmentShaderName);
        // Uniforms must be registered before init, which looks up their locations in the program;
        // BaseShader refuses registrations after it.
        begin(renderable, config, program);
        init(program, renderable);
    }

    /** The defines put before both GLSL files: the quality level and what the vertices hold. */
    public String createPrefix(final Renderable renderable, final ShaderConfig config) {
        final StringBuilder prefix = new StringBuilder();
        // The quality is the config's enum ordinal, so the third quality level gives "#define
        // qualityLevel 2"; with no quality it is 0.
        prefix.append("#define qualityLevel ").append(config.context == null ? 0 : config.context.ordinal()).append('\n');
        // A shader made without a renderable gets only the quality define.
        if (renderable == null) return prefix.toString();
        final VertexAttributes attributes = renderable.meshPart.mesh.getVertexAttributes();
        for (VertexAttribute attribute : attributes) {
            if (attribute.usage == VertexAttributes.Usage.Normal) prefix.append("#define normalFlag\n");
            if (attribute.usage == VertexAttributes.Usage.Tangent) prefix.append("#define tangentFlag\n");
            if (attribute.usage == VertexAttributes.Usage.BiNormal) prefix.append("#define binormalFlag\n");
            if (attribute.usage == VertexAttributes.Usage.ColorUnpacked
                    || attribute.usage == VertexAttributes.Usage.ColorPacked) prefix.append("#define colorFlag\n");
            if (attribute.usage == VertexAttributes.Usage.TextureCoordinates) {
                // Each texture coordinate set gets its own flag by unit: a mesh with normals and
                // one UV set yields normalFlag and texCoord0Flag.
                prefix.append("#define texCoord").append(attribute.unit).append("Flag\n");
            }
        }
        return prefix.toString();
    }

    /**
     * Registers the uniforms every scene shader has; runs before the program is bound to the
     * uniforms, which is where subclasses register theirs too.
     */
    public void begin(final Renderable renderable, final ShaderConfig config, final ShaderProgram program) {
        // projViewTrans is a global setter, set once per begin rather than per renderable.
        register("u_projViewTrans", DefaultShader.Setters.projViewTrans);
        register(TransformUniforms.worldTransform, TransformUniforms.worldTransformSetter);
        register(TransformUniforms.normalMatrix, TransformUniforms.normalMatrixSetter);
        register("u_opacity", new LocalSetter() {
            @Override
            public void set(BaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
                final BlendingAttribute blending = (BlendingAttribute) combinedAttributes.get(BlendingAttribute.Type);
                // Materials without blending draw at full opacity 1.
                shader.set(inputID, blending == null ? 1f : blending.opacity);
            }
        });
    }

    /** The material's attributes together with the environment's. */
    public static Attributes attributesOf(final Renderable renderable) {
        final Attributes attributes = new Attributes();
        // Environment first, material second: Attributes.set replaces by type, so a material
        // attribute overrides an environment one of the same type.
        if (renderable.environment != null) attributes.set(renderable.environment);
        if (renderable.material != null) attributes.set(renderable.material);
        return attributes;
    }

    /** Whether every bit of flag is in mask. */
    public static boolean hasMask(final long mask, final long flag) {
        // Mask 0b110 with flag 0b010 gives true and with 0b011 false; a zero flag always gives
        // true.
        return (mask & flag) == flag;
    }

    @Override
    public boolean canRender(final Renderable renderable) {
        final long material = renderable.material == null ? 0L : renderable.material.getMask();
        // Both masks must be equal, not merely contain the shader's. A mesh with an extra tangent
        // attribute, or a material with one more attribute type, needs a different shader.
        return vertexMask == renderable.meshPart.mesh.getVertexAttributes().getMask() && materialMask == material;
    }

    @Override
    public void begin(final Camera camera, final RenderContext context) {
        super.begin(camera, context);
        // A depth function of 0 turns the depth test off in RenderContext.
        context.setDepthTest(config.depthTest ? config.depthFunc : 0);
        context.setCullFace(config.cullFace);
    }

    @Override
    public void render(final Renderable renderable, final Attributes combinedAttributes) {
        final BlendingAttribute blending = (BlendingAttribute) combinedAttributes.get(BlendingAttribute.Type);
        // Blended parts keep depth writes off so they do not hide parts drawn after them; opaque
        // parts write depth.
        if (blending != null && blending.blended) {
            context.setBlending(true, blending.sourceFunction, blending.destFunction);
            context.setDepthMask(false);
        } else {
            // With blending off, the usual alpha function pair passed here does not affect
            // drawing.
            context.setBlending(false, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            context.setDepthMask(true);
        }
        super.render(renderable, combinedAttributes);
    }

    @Override
    public void dispose() {
        // The program is disposed before BaseShader's dispose drops its reference to it.
        program.dispose();
        super.dispose();
    }
}
