/*
 * Holds the GLSL source of the LightOutput struct, whose diffuse and specular colours the lighting
 * functions add into; the #ifndef guard lets the text be pasted into one shader several times
 * while declaring the struct once.
 */
package render.shader.pbr;

public enum LightOutputStruct {

  LIGHT_CALCULATION_OUTPUT("LightOutput",
      "#ifndef LIGHT_CALCULATION_OUTPUT                                       \n"
          + "   #define LIGHT_CALCULATION_OUTPUT                                         \n"
          + "   struct LightOutput {                                                     \n"
          + "       vec3 diffuseColor;                                                   \n"
          + "       vec3 specularColor;                                                  \n"
          + "   };                                                                       \n"
          + "#endif                                                                      \n");

  LightOutputStruct(String structName, String struct) {
    name = structName;
    shaderStruct = struct;
  }

  /**
   * Struct type name that LightingFunction pastes into the declaration of each lighting function's
   * inout result parameter.
   */
  public final String name;
  public final String shaderStruct;
}
