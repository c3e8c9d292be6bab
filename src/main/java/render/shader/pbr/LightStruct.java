/*
 * Supplies guarded GLSL struct declarations for three light kinds, each paired with its type name.
 * LightingFunction puts a struct's source ahead of the matching lighting function and uses the
 * name as that function's first parameter type. The name must therefore equal the struct
 * identifier inside the text. The guard macros keep a struct declared once when several sources
 * that include it are concatenated.
 */
package render.shader.pbr;

public enum LightStruct {

  /**
   * Besides the struct, this defines IBL_ALPHA and its precomputed reciprocals, which ibl_light
   * uses to choose and blend its three cube maps; with IBL_ALPHA 0.25, INV_IBL_ALPHA is 4.0 and
   * INV_ONE_MINUS_IBL_ALPHA is about 1.333. A shader that defines IBL_ANGLE before this text skips
   * the default IBLAngle and must declare it itself. The lutTexture member exists only when
   * useLutTexture is defined.
   */
  IBL_LIGHT_STRUCT("ImageBasedLight",
      "#ifndef IBL_LIGHT_STRUCT                                          \n"
          + "   #define IBL_LIGHT_STRUCT                                            \n"
          + "   #ifndef IBL_ANGLE                                                   \n"
          + "       #define IBL_ANGLE                                               \n"
          + "       const float IBLAngle   = 0.25;                                  \n"
          + "   #endif                                                              \n"
          + "   #ifdef SHADER_VERSION_10                                            \n"
          + "       const float IBL_ALPHA = 0.25;                                   \n"
          + "   #else                                                               \n"
          + "       const float IBL_ALPHA = 0.0625;                                 \n"
          + "   #endif                                                              \n"
          + "   const float INV_IBL_ALPHA = 1.0 / IBL_ALPHA;                        \n"
          + "   const float INV_ONE_MINUS_IBL_ALPHA = 1.0 / (1.0 - IBL_ALPHA);      \n"
          + "   struct ImageBasedLight {                                            \n"
          + "       samplerCube envTexture[3];                                      \n"
          + "       float envCoeffs[3];                                             \n"
          + "       float envOffsets[3];                                             \n"
          + "       #ifdef useLutTexture                                            \n"
          + "           sampler2D lutTexture;                                       \n"
          + "       #endif                                                          \n"
          + "       mat4 diffuseSH[3];                                              \n"
          + "   };                                                                  \n"
          + "#endif                                                                 \n"),

  /**
   * followCamera is a float factor: ponctual_light adds followCamera times the camera position to
   * position, so 0 keeps a fixed position and 1 offsets the light from the camera.
   */
  PONCTUAL_LIGHT_STRUCT("PonctualLight",
      "#ifndef PONCTUAL_LIGHT_STRUCT                                     \n"
          + "   #define PONCTUAL_LIGHT_STRUCT                                       \n"
          + "   struct PonctualLight {                                              \n"
          + "       vec3 color;                                                     \n"
          + "       vec3 position;                                                  \n"
          + "       float followCamera;                                             \n"
          + "   };                                                                  \n"
          + "#endif                                                                 \n"),

  /**
   * directional_light uses direction as the vector toward the light, so it must point from the
   * surface to the light for N·L to be positive.
   */
  DIRECTIONAL_LIGHT_STRUCT("DirectionalLight",
      "#ifndef DIRECTIONAL_LIGHT_STRUCT                                  \n"
          + "   #define DIRECTIONAL_LIGHT_STRUCT                                    \n"
          + "   struct DirectionalLight {                                           \n"
          + "       vec3 color;                                                     \n"
          + "       vec3 direction;                                                 \n"
          + "       float followCamera;                                             \n"
          + "   };                                                                  \n"
          + "#endif                                                                 \n");

  LightStruct(String name, String struct) {
    this.name = name;
    shaderStruct = struct;
  }

  public final String name;
  public final String shaderStruct;
}
