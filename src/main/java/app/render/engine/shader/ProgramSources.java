/*
 * Turns a renderable's mesh and material into a block of GLSL #define lines, and compiles a vertex
 * and a fragment file from the assets with such a block put before each. defines builds the text;
 * program reads both files, prefixes them and compiles.
 */
package app.render.engine.shader;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;

/**
 * Builds shader programs from the GLSL files under the app's assets, with the defines that say
 * what a renderable has (normals, texture coordinates, diffuse colour or texture, blending).
 */
public final class ProgramSources {

    private ProgramSources() {
    }

    /**
     * The quality line always comes first, then one define for each vertex or material attribute
     * found. For example, at quality 2, a mesh with normals and texture coordinates whose material
     * has a diffuse texture gives qualityLevel 2, normalFlag, texCoord0Flag and
     * diffuseTextureFlag.
     */
    public static String defines(final Renderable renderable, final int qualityLevel) {
        final StringBuilder prefix = new StringBuilder();
        prefix.append("#define qualityLevel ").append(qualityLevel).append('\n');
        // Without a renderable, only the quality define is returned.
        if (renderable == null) return prefix.toString();
        final long vertexMask = renderable.meshPart.mesh.getVertexAttributes().getMask();
        if ((vertexMask & VertexAttributes.Usage.Normal) != 0) prefix.append("#define normalFlag\n");
        if ((vertexMask & VertexAttributes.Usage.TextureCoordinates) != 0) prefix.append("#define texCoord0Flag\n");
        // A renderable without a material gets only the vertex defines.
        if (renderable.material != null) {
            if (renderable.material.has(ColorAttribute.Diffuse)) prefix.append("#define diffuseColorFlag\n");
            if (renderable.material.has(TextureAttribute.Diffuse)) prefix.append("#define diffuseTextureFlag\n");
            if (renderable.material.has(BlendingAttribute.Type)) prefix.append("#define blendedFlag\n");
        }
        return prefix.toString();
    }

    /** Compiles the two files with the prefix put before each; a failed compile throws with its log. */
    public static ShaderProgram program(final String prefix, final String vertexName, final String fragmentName) {
        // The prefix goes before each source, so its defines come before any code that tests them.
        final ShaderProgram program = new ShaderProgram(
                prefix + Gdx.files.internal(vertexName).readString(),
                prefix + Gdx.files.internal(fragmentName).readString());
        // A program that fails to compile is never returned; the exception names both files and
        // carries the compiler log.
        if (!program.isCompiled()) {
            throw new GdxRuntimeException(vertexName + " / " + fragmentName + ": " + program.getLog());
        }
        return program;
    }
}
