package render.pbr;

/**
 * Vertex-stage GLSL that hands each texture its coordinates. A material's texture may read any of
 * the vertex's texture-coordinate sets: the shader provider defines {@code <alias>TexCoord} as the
 * set's index (and {@code <alias>Flag} when the texture is there), and each setter copies that
 * set, turned by {@code u_textureRotation} when asked and mapped by the texture's UV transform
 * (offset in xy, scale in zw), into the texture's varying.
 */
public final class AttributeDeclarations {

    /** Puts the ten coordinate sets in an array that the setters index with constant defines. */
    public static final String UV_SETUP =
            "    vec2 texCoords[10];\n" +
            "    texCoords[0] = a_texCoord0;\n" +
            "    texCoords[1] = a_texCoord1;\n" +
            "    texCoords[2] = a_texCoord2;\n" +
            "    texCoords[3] = a_texCoord3;\n" +
            "    texCoords[4] = a_texCoord4;\n" +
            "    texCoords[5] = a_texCoord5;\n" +
            "    texCoords[6] = a_texCoord6;\n" +
            "    texCoords[7] = a_texCoord7;\n" +
            "    texCoords[8] = a_texCoord8;\n" +
            "    texCoords[9] = a_texCoord9;\n";

    public static final String DIFFUSE_UV_SETTER =
            buildTransformSetter("diffuseTexture", "v_diffuseUV", "u_diffuseUVTransform", true);
    public static final String METALLIC_ROUGHNESS_UV_SETTER =
            buildTransformSetter("metallicRoughnessTexture", "v_metallicRoughnessUV", "u_metallicRoughnessUVTransform", true);
    public static final String NORMAL_UV_SETTER =
            buildTransformSetter("normalTexture", "v_normalUV", "u_normalUVTransform", true);
    public static final String SECOND_NORMAL_UV_SETTER =
            buildTransformSetter("bumpTexture", "v_secondNormalUV", "u_secondNormalUVTransform", true);
    /** The ambient (occlusion) texture has no UV transform: its coordinates are used as they are. */
    public static final String AMBIENT_UV_SETTER =
            buildTransformSetter("ambientTexture", "v_ambientUV", null, false);
    public static final String EMISSIVE_UV_SETTER =
            buildTransformSetter("emissiveTexture", "v_emissiveUV", "u_emissiveUVTransform", true);
    /** The atlas index texture is never turned, so the tile it picks stays the same. */
    public static final String ATLAS_UV_SETTER =
            buildTransformSetter("atlasTexture", "v_atlasUV", "u_atlasUVTransform", false);

    private AttributeDeclarations() {
    }

    /**
     * The setter of one texture's varying; it runs after {@link #UV_SETUP} and only under the
     * texture's flag.
     *
     * @param alias       the texture's alias, which names its flag and coordinate-set defines
     * @param varyingName the varying written
     * @param uniformName the vec4 UV transform uniform, or null for none
     * @param rotate      whether {@code u_textureRotation} turns the coordinates (under
     *                    textureRotationFlag)
     */
    public static String buildTransformSetter(String alias, String varyingName, String uniformName, boolean rotate) {
        final String uv = "uv_" + alias;
        final StringBuilder builder = new StringBuilder();
        builder.append("#ifdef ").append(alias).append("Flag\n");
        builder.append("  #ifdef ").append(alias).append("TexCoord\n");
        builder.append("    vec2 ").append(uv).append(" = texCoords[").append(alias).append("TexCoord];\n");
        builder.append("  #else\n");
        builder.append("    vec2 ").append(uv).append(" = a_texCoord0;\n");
        builder.append("  #endif\n");
        if (rotate) {
            builder.append("  #ifdef textureRotationFlag\n");
            builder.append("    ").append(uv).append(" = (u_textureRotation * vec3(").append(uv).append(", 1.0)).xy;\n");
            builder.append("  #endif\n");
        }
        if (uniformName != null) {
            builder.append("    ").append(varyingName).append(" = ").append(uniformName).append(".xy + ")
                    .append(uv).append(" * ").append(uniformName).append(".zw;\n");
        } else {
            builder.append("    ").append(varyingName).append(" = ").append(uv).append(";\n");
        }
        builder.append("#endif\n");
        return builder.toString();
    }
}
