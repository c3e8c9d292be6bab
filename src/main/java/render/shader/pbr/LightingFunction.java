/*
 * Builds complete GLSL sources for the ibl_light, ponctual_light and directional_light routines.
 * Each constant concatenates the LightOutput struct, the helper functions its routine calls, its
 * light struct and then the routine itself, and the constructor wraps the whole text in a named
 * include guard. Because every pasted piece carries its own guard, several of these sources can be
 * joined into one shader without redeclaration. call renders an invocation string for the
 * generated routine. The host shader must still provide Pi, InvPi, u_cameraPosition and
 * v_position, which the pasted code references but does not declare.
 */
package render.shader.pbr;

public enum LightingFunction {
  /**
   * Adds only prefiltered specular reflection and leaves diffuseColor as it is. The reflected view
   * direction is turned about the Y axis by IBLAngle turns before three cube maps are sampled.
   * Below IBL_ALPHA the low and medium maps are blended, and at or above it the medium and high
   * maps: with IBL_ALPHA 0.25, roughness 0.1 gives mix(low, medium, 0.4) and roughness 0.5 gives
   * mix(medium, high, 1/3). The step value selects which of the two blends is kept.
   */
  IBL_LIGHTING("ibl_light", LightOutputStruct.LIGHT_CALCULATION_OUTPUT.shaderStruct
      + ShaderFunction.HelperFunction.ROTATE_VECTOR.shaderFunction + ShaderFunction.FRESNEL_SCHLICK.shaderFunction
      + LightStruct.IBL_LIGHT_STRUCT.shaderStruct + "   void ibl_light(                       in "
      + LightStruct.IBL_LIGHT_STRUCT.name
      + " iblLight,                       in vec3 N,                       in vec3 V,                       in vec3 F0,                       in float roughness,                       inout "
      + LightOutputStruct.LIGHT_CALCULATION_OUTPUT.name
      + " result   ) {                                                                         \n"
      + "       float NdV       = max(dot(N, V), 0.0);                                  \n"
      + "       vec3 refF = " + ShaderFunction.FRESNEL_SCHLICK.call("NdV", "F0", "vec3(1.0)") + ";\n"
      + "       vec3 R = " + ShaderFunction.HelperFunction.ROTATE_VECTOR.call("normalize(reflect(-V, N))", "IBLAngle") + ";\n"
      + "       vec3 low = textureCube(iblLight.envTexture[0], R).rgb;                  \n"
      + "       vec3 medium = textureCube(iblLight.envTexture[1], R).rgb;               \n"
      + "       vec3 high = textureCube(iblLight.envTexture[2], R).rgb;                 \n"
      + "       vec3 prefilteredColor = mix(mix(low, medium, INV_IBL_ALPHA * roughness),\n"
      + "                               mix(medium, high, (roughness - IBL_ALPHA) * INV_ONE_MINUS_IBL_ALPHA),\n"
      + "                               step(IBL_ALPHA, roughness));                    \n"
      + "       result.specularColor += prefilteredColor * refF;                        \n"
      + "   }                                                                           \n"),

  /**
   * Evaluates one ponctual light. D comes from the GTR2 term with roughness on both axes, G is the
   * product of the GGX terms for view and light, and F is Fresnel-Schlick at V·H. Both outputs are
   * added with +=, so result must be zeroed before the first light and then accumulates every
   * light. The denominator is floored at 0.01, so an NdV·NdL near 0 cannot divide by zero, and the
   * specular factor is clamped to [0,1].
   */
  PONCTUAL_LIGHTING("ponctual_light", LightOutputStruct.LIGHT_CALCULATION_OUTPUT.shaderStruct
      + ShaderFunction.GTR2_ANISOTROPIC_DISTRIB.shaderFunction
      + ShaderFunction.GGX_GEOMETRY.shaderFunction + ShaderFunction.FRESNEL_SCHLICK.shaderFunction
      + LightStruct.PONCTUAL_LIGHT_STRUCT.shaderStruct + "   void ponctual_light(           in "
      + LightStruct.PONCTUAL_LIGHT_STRUCT.name
      + " light,           in vec3 N,           in vec3 X,           in vec3 Y,           in vec3 V,           in float roughness,           in vec3 F0,           inout "
      + LightOutputStruct.LIGHT_CALCULATION_OUTPUT.name
      + " result   ) {                                                                             \n"
      + "       vec3 L  = normalize(                                                                               light.position +                                                                   light.followCamera * u_cameraPosition.xyz -                                        v_position                                                                   );                                                               \n"
      + "       vec3 H  = normalize(V + L);                                                \n"
      + "       float NdV = max(dot(N, V), 0.0);                                           \n"
      + "       float NdL = max(dot(N, L), 0.0);                                           \n"
      + "       float LdH = abs(dot(L, H));                                                \n"
      + "       float NdH = max(dot(N, H), 0.0);                                           \n"
      + "       float XdH = abs(dot(X, H));                                                \n"
      + "       float YdH = abs(dot(Y, H));                                                \n"
      + "       float VdH = max(dot(V, H), 0.0);                                           \n"
      + "       float D = " + ShaderFunction.GTR2_ANISOTROPIC_DISTRIB.call("NdH", "XdH", "YdH", "roughness", "roughness") + ";\n"
      + "       float G = " + ShaderFunction.GGX_GEOMETRY.call("VdH", "NdV", "roughness") + "*" + ShaderFunction.GGX_GEOMETRY
          .call("LdH", "NdL", "roughness") + ";\n"
      + "       vec3 F  = " + ShaderFunction.FRESNEL_SCHLICK.call("VdH", "F0", "vec3(1.0)") + ";\n"

      + "       result.specularColor += NdL * light.color * clamp(D * G * F / max( 4.0 * (NdV * NdL), 0.01), 0., 1.); \n"
      + "       result.diffuseColor += NdL * InvPi * light.color * (vec3(1.0) - F);                  \n"
      + "   }                                                                               \n"),

  /**
   * Uses the same specular and diffuse terms as PONCTUAL_LIGHTING, but L is the normalized
   * light.direction, independent of fragment position. For that reason this routine needs neither
   * v_position nor u_cameraPosition.
   */
  DIRECTIONAL_LIGHTING("directional_light", LightOutputStruct.LIGHT_CALCULATION_OUTPUT.shaderStruct
      + ShaderFunction.GTR2_ANISOTROPIC_DISTRIB.shaderFunction
      + ShaderFunction.GGX_GEOMETRY.shaderFunction + ShaderFunction.FRESNEL_SCHLICK.shaderFunction
      + LightStruct.DIRECTIONAL_LIGHT_STRUCT.shaderStruct + "   void directional_light(           in "
      + LightStruct.DIRECTIONAL_LIGHT_STRUCT.name
      + " light,           in vec3 N,           in vec3 X,           in vec3 Y,           in vec3 V,           in float roughness,           in vec3 F0,           inout "
      + LightOutputStruct.LIGHT_CALCULATION_OUTPUT.name
      + " result   ) {                                                                      \n"
      + "       vec3 L  = normalize(light.direction);                                \n"
      + "       vec3 H  = normalize(V + L);                                          \n"
      + "       float NdV = max(dot(N, V), 0.0);                                     \n"
      + "       float NdL = max(dot(N, L), 0.0);                                     \n"
      + "       float LdH = abs(dot(L, H));                                          \n"
      + "       float NdH = max(dot(N, H), 0.0);                                     \n"
      + "       float XdH = abs(dot(X, H));                                          \n"
      + "       float YdH = abs(dot(Y, H));                                          \n"
      + "       float VdH = max(dot(V, H), 0.0);                                     \n"
      + "       float D = " + ShaderFunction.GTR2_ANISOTROPIC_DISTRIB.call("NdH", "XdH", "YdH", "roughness", "roughness") + ";\n"
      + "       float G = " + ShaderFunction.GGX_GEOMETRY.call("VdH", "NdV", "roughness") + "*" + ShaderFunction.GGX_GEOMETRY
          .call("LdH", "NdL", "roughness") + ";\n"
      + "       vec3 F  = " + ShaderFunction.FRESNEL_SCHLICK.call("VdH", "F0", "vec3(1.0)") + ";\n"

      + "       result.specularColor += NdL * light.color * clamp(D * G * F / max( 4.0 * (NdV * NdL), 0.01), 0., 1.); \n"
      + "       result.diffuseColor += NdL * InvPi * light.color * (vec3(1.0) - F);           \n"
      + "   }                                                                        \n");

  public final String functionName;
  public final String shaderFunction;

  /**
   * The guard macro is the upper-cased name plus _FUNC; for example, ibl_light becomes
   * IBL_LIGHT_FUNC. A second pasted copy of the same routine is therefore skipped by the
   * preprocessor.
   */
  LightingFunction(String name, String functionStr) {
    functionName = name;
    String MACRO_NAME = functionName.toUpperCase() + "_FUNC \n";
    shaderFunction = "#ifndef " + MACRO_NAME + "\n#define " + MACRO_NAME + "\n" + functionStr + "#endif\n";
  }

  /**
   * Joins the argument expressions with commas after the function name; for IBL_LIGHTING,
   * call("L", "N") gives ibl_light(L,N), and no arguments give ibl_light(). Arguments are inserted
   * verbatim, so each must be a valid GLSL expression in the caller's scope.
   */
  public String call(String... arguments) {
    final StringBuilder builder = new StringBuilder();
    builder.append(functionName);
    builder.append('(');
    for (int i = 0; i < arguments.length; i++) {
      builder.append(arguments[i]);
      if (i < arguments.length - 1)
        builder.append(',');
    }
    builder.append(")");
    return builder.toString();
  }
}
