/*
 * Describes a texture input of the shader and generates what is needed to sample it: guarded
 * sampler and vec4 UV-transform uniforms, a guarded vec2 varying, and a getter function. All of
 * these share the flag uniformName + "Flag", so defining that macro switches the whole slot on.
 * The getter samples through the atlas helpers, which pick an atlas cell from u_atlasTexture when
 * atlasTextureFlag is defined.
 */
package render.shader.pbr;

import render.pbr.AttributeDeclarations;

public enum TextureSlot {
  FALLOFF("falloffTexture");

  public final String alias;
  public final UniformDeclaration texture;
  public final UniformDeclaration transform;
  public final UniformDeclaration transformVar;
  public final ShaderFunctionDef getter;

  /**
   * For FALLOFF this yields u_falloffTexture, u_falloffTextureUVTransform,
   * v_falloffTextureUVTransform and the flag falloffTextureFlag.
   */
  TextureSlot(String uniformName) {
    alias = uniformName;
    texture = UniformDeclaration.createUniform("sampler2D", "u_" + uniformName, uniformName + "Flag");
    transform = UniformDeclaration.createUniform("vec4", "u_" + uniformName + "UVTransform", uniformName + "Flag");
    String transformVaryingName = "v_" + uniformName + "UVTransform";
    String FlagName = uniformName + "Flag";
    transformVar = new UniformDeclaration("vec2", transformVaryingName, FlagName,
        "#ifdef " + FlagName + " \n" + "   varying " + "vec2" + " " + transformVaryingName + ";\n" + "#endif\n");

    // The atlas helpers come along as the getter's annotation lines under an ATLAS_TRANSFORM
    // guard, so they are emitted once however many slots are pasted. getTexPosition scales the
    // atlas red channel by u_nbTextureAtlas and clamps the floor to a valid index: with 4 atlases,
    // 0.6 gives 2, and 1.0 gives 4, which is clamped to 3. getAtlasPosition then offsets by
    // position·texInfo.xy and scales the fractional UV by texInfo.zw.
    String[] getterAnnotation = { "#ifndef ATLAS_TRANSFORM                                                                \n"
        + "#define ATLAS_TRANSFORM                                                        \n"
        + "uniform float u_nbTextureAtlas;                                                \n"
        + "float getTexPosition() {                                                       \n"
        + "   #ifdef atlasTextureFlag                                                     \n"
        + "       float value = texture2D(u_atlasTexture, v_atlasUV).r * u_nbTextureAtlas;\n"
        + "       return clamp(floor(value), 0.0, u_nbTextureAtlas - 1.0);                \n"
        + "   #else                                                                       \n"
        + "       return 0.0;                                                             \n"
        + "   #endif                                                                      \n"
        + "}                                                                              \n"
        + "vec2 getAtlasPosition(vec2 texPos, vec4 texInfo, float position) {             \n"
        + "   #ifdef atlasTextureFlag                                                     \n"
        + "       return position * texInfo.xy + fract(texPos) * texInfo.zw;              \n"
        + "   #else                                                                       \n"
        + "       return texPos;                                                          \n"
        + "   #endif                                                                      \n"
        + "}                                                                              \n"
        + "#endif                                                                         \n" };
    // This must run after texture, transform and transformVar are assigned, because
    // getTextureGetter reads them.
    getter = new ShaderFunctionDef(getterAnnotation, "get" + uniformName, "vec4", new String[] {}, getTextureGetter());
  }

  /**
   * The body samples the texture only when its flag is defined and otherwise returns black with
   * alpha 1. The UniformDeclaration objects concatenate as their names through toString, giving
   * texture2D(u_falloffTexture, getAtlasPosition(v_falloffTextureUVTransform,
   * u_falloffTextureUVTransform, getTexPosition())).
   */
  private String getTextureGetter() {
    return "#if defined(" + texture.flagName + ")      \n" + "   vec4 value = texture2D(" + texture + ", getAtlasPosition("
        + transformVar + ", " + transform + ", getTexPosition()));          \n"
        + "#else                                      \n"
        + "   vec4 value = vec4(vec3(0.0), 1.0);      \n"
        + "#endif                                     \n"
        + "return value;                              \n";
  }

  /**
   * Delegates to AttributeDeclarations.buildTransformSetter with the slot alias, the varying name
   * and the transform uniform name.
   */
  public String getTransformSetter() {
    return AttributeDeclarations.buildTransformSetter(alias, transformVar.name, transform.name, true);
  }

  private String getTextureGetter(UniformDeclaration uniformValue) {
    final StringBuilder builder = new StringBuilder();
    builder.append("#if defined(");
    builder.append(texture.flagName);
    builder.append(")");
    if (uniformValue.flagName != null) {
      builder.append(" && defined(");
      builder.append(uniformValue.flagName);
      builder.append(")");
    }
    builder.append("\n");
    builder.append("   vec4 value = texture2D(");
    builder.append(texture);
    builder.append(", getAtlasPosition(");
    builder.append(transformVar);
    builder.append(", ");
    builder.append(transform);
    builder.append(", getTexPosition()))");
    builder.append(" * ");
    builder.append(uniformValue);
    builder.append("\n");
    builder.append("#else \n");
    if (uniformValue.flagName != null) {
      builder.append("#if defined(");
      builder.append(texture.flagName);
      builder.append(") \n");
      builder.append("   vec4 value = texture2D(");
      builder.append(texture);
      builder.append(", getAtlasPosition(");
      builder.append(transformVar);
      builder.append(", ");
      builder.append(transform);
      builder.append(", getTexPosition())); \n");
      builder.append("#elif defined(");
      builder.append(uniformValue.flagName);
      builder.append(") \n");
      builder.append("#vec4 value = ");
      builder.append(uniformValue.name);
      builder.append(";\n");
      builder.append("#else \n");
      builder.append("   vec4 value = vec4(vec3(0.0), 1.0); \n");
      builder.append("#endif");
    } else {
      builder.append("#vec4 value = ");
      builder.append(uniformValue.name);
      builder.append(";\n");
    }
    builder.append("#endif\n");
    builder.append("return value;\n");
    return builder.toString();
  }
}
