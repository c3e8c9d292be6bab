/*
 * Holds guarded GLSL sources for the microfacet terms and the small helpers they rely on. Each
 * constant's source starts with the helper sources it needs, so pasting one constant's
 * shaderFunction brings its dependencies along. The include guards stop duplicates when several
 * constants are concatenated. call produces the matching invocation text that LightingFunction
 * splices into its routine bodies.
 */
package render.shader.pbr;

public enum ShaderFunction {
  /**
   * Computes 1 / (Pi·ax·ay·(HdX²/ax² + HdY²/ay² + NdH²)²). LightingFunction passes roughness for
   * both ax and ay. Pi must come from the host shader.
   */
  GTR2_ANISOTROPIC_DISTRIB("GTR2_AnisotropicDistribution", HelperFunction.SQUARE.shaderFunction
      + "float GTR2_AnisotropicDistribution(float NdH, float HdX, float HdY, float ax, float ay) {  \n"
      + "    return 1.0 / (Pi * ax * ay * sqr(sqr(HdX / ax) + sqr(HdY / ay) + NdH * NdH));          \n"
      + "}                                                                                          \n"),

  /**
   * Squares VdH first, then derives tan² = (1 − cos²)/cos². At VdH 1 the tangent is 0 and the term
   * is exactly 1, and the term falls toward 0 as VdH shrinks or alpha grows.
   */
  GGX_GEOMETRY("GGX_GeometryTerm",
      "float GGX_GeometryTerm(float VdH, float VdN, float alpha) {                    \n"
          + "    VdH = VdH * VdH;                                                           \n"
          + "    float tan2 = (1.0 - VdH)/VdH;                                              \n"
          + "    return 2.0 / (1.0 + sqrt(1.0 + alpha * alpha * tan2));                     \n"
          + "}                                                                              \n"),


  /**
   * Pi is not defined here; the surrounding shader must supply Pi. The SQUARE helper is pasted
   * ahead of POW_FIVE because pow5 calls sqr.
   */
  FRESNEL_SCHLICK("FresnelSchlick", HelperFunction.SQUARE.shaderFunction
      + HelperFunction.POW_FIVE.shaderFunction
      + "vec3 FresnelSchlick(float cosThetaI, vec3 F0, vec3 F90) {                      \n"
      + "   float sphg = pow(2.0, (-5.55473*cosThetaI - 6.98316) * cosThetaI);\n"
      + "   return F0 + (F90 - F0) * sphg;\n"
      + "}                                                                              \n"),

  /**
   * Reads roughness from getRoughness(), which the host shader must define. Under
   * SHADER_VERSION_10 the value is only floored at 0.005; otherwise it is squared and offset, so
   * 0.5 becomes 0.255.
   */
  LINEARISE_ROUGH("linearRoughness",
      HelperFunction.SQUARE.shaderFunction
          + "float linearRoughness(float roughness) {                                       \n"
          + "#ifdef SHADER_VERSION_10                                                       \n"
          + "    return max(getRoughness(), 0.005);                                         \n"
          + "#else                                                                          \n"
          + "    return sqr(getRoughness()) + 0.005;                                        \n"
          + "#endif                                                                         \n"
          + "}                                                                              \n");

  public final String functionName;
  public final String shaderFunction;

  /**
   * Wraps the source in an #ifndef guard named from the upper-cased function name plus _FUNC, for
   * example FRESNELSCHLICK_FUNC, so repeated pastes compile once.
   */
  ShaderFunction(String name, String functionStr) {
    functionName = name;
    String MACRO_NAME = functionName.toUpperCase() + "_FUNC \n";
    shaderFunction = "#ifndef " + MACRO_NAME + "\n#define " + MACRO_NAME + "\n" + functionStr + "#endif\n";
  }

  /**
   * Renders name(arg1,arg2,…) with the arguments inserted verbatim; FRESNEL_SCHLICK.call("VdH",
   * "F0", "vec3(1.0)") gives FresnelSchlick(VdH,F0,vec3(1.0)).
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

  /**
   * Helpers that take no other source, except pow5, which needs sqr pasted before it. They use the
   * same guard scheme and call format as the outer enum.
   */
  public enum HelperFunction {
    SQUARE("sqr", "   float sqr(float x) {                                                  \n"
        + "       return x*x;                                                       \n"
        + "   }                                                                     \n"),

    POW_FIVE("pow5", "   float pow5(float x) {                                                 \n"
        + "       return sqr(sqr(x)) * x;                                           \n"
        + "   }                                                                     \n"),

    /**
     * Turns v about the Y axis by a full turns. For a of 0.25 the angle is Pi/2, with cos 0 and
     * sin 1, so v becomes (v.z, v.y, -v.x).
     */
    ROTATE_VECTOR("rotate",
        "vec3 rotate(vec3 v, float a) {                                                 \n"
            + "    float angle =a*2.0*Pi;                                                     \n"
            + "    float ca = cos(angle);                                                     \n"
            + "    float sa = sin(angle);                                                     \n"
            + "    return vec3(v.x*ca+v.z*sa, v.y, v.z*ca-v.x*sa);                            \n"
            + "}                                                                              \n");

    public final String functionName;
    public final String shaderFunction;

    HelperFunction(String name, String functionStr) {
      functionName = name;
      String MACRO_NAME = functionName.toUpperCase() + "_FUNC \n";
      shaderFunction = "#ifndef " + MACRO_NAME + "\n#define " + MACRO_NAME + "\n" + functionStr + "#endif\n";
    }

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
}
