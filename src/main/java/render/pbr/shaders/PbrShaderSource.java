/*
 * Builds, as Java strings, the GLSL source of a vertex and a fragment shader for physically based
 * shading. Optional inputs are switched by preprocessor flags such as tangentFlag or
 * diffuseTextureFlag, which are tested with #ifdef and so must be defined ahead of this text. The
 * vertex shader takes positions to world and clip space and fills the UV, normal and tangent
 * varyings. The fragment shader reads those varyings, gathers material values from textures and
 * uniforms, adds image-based light plus up to five PONCTUAL and five directional lights, and
 * raises the result to the power 1/2.4. One varying block is shared by both stages so their
 * interfaces match, and in the fragment source the order of the appended pieces is itself a rule,
 * since each uniform, struct and function must be declared before its first use.
 */
package render.pbr.shaders;

import render.pbr.AttributeDeclarations;
import render.shader.pbr.LightOutputStruct;
import render.shader.pbr.LightingFunction;
import render.shader.pbr.LightStruct;
import render.shader.pbr.ShaderFunction;
import render.shader.pbr.TextureSlot;
import app.util.ResourceHelper;

/**
 * Holds no instance state: its static members only assemble GLSL text, and nothing here compiles
 * it. Both methods paste the same VARYING_DECLARATIONS constant, so every varying has the same
 * name, type and flag guard in both stages, which GLSL requires for vertex outputs to reach the
 * fragment inputs. Each call builds a new string from the static parts.
 */
public class PbrShaderSource {

    // Varyings shared by the vertex and the fragment shader.
    public static final String VARYING_DECLARATIONS = (ResourceHelper.newBuilderFromString("varying vec3 v_position;                      \n" +
                    "varying vec3 v_normal;                          \n" +
                    "#ifdef tangentFlag                                                                 \n" +
                    "    varying vec3 v_tangent;                                                        \n" +
                    "#endif                                                                             \n" +
                    "#ifdef diffuseTextureFlag                                                          \n" +
                    "    varying vec2 v_diffuseUV;                                                      \n" +
                    "#endif                                                                             \n" +
                    "#ifdef  metallicRoughnessTextureFlag                                               \n" +
                    "    varying vec2 v_metallicRoughnessUV;                                            \n" +
                    "#endif                                                                             \n" +
                    "#ifdef normalTextureFlag                                                           \n" +
                    "    varying vec2 v_normalUV;                                                       \n" +
                    "#endif                                                                             \n" +
                    "#ifdef bumpTextureFlag                                                     \n" +
                    "    varying vec2 v_secondNormalUV;                                                 \n" +
                    "#endif                                                                             \n" +
                    "#ifdef ambientTextureFlag                                                          \n" +
                    "    varying vec2 v_ambientUV;                                                      \n" +
                    "#endif                                                                             \n" +
                    "#ifdef emissiveTextureFlag                                                         \n" +
                    "    varying vec2 v_emissiveUV;                                                     \n" +
                    "#endif                                                                             \n" +
                    "#ifdef  atlasTextureFlag                                               \n" +
                    "    varying vec2 v_atlasUV;                                            \n" +
                    "#endif                                                                             \n")
                    + TextureSlot.FALLOFF.transformVar.declaration);

    /**
     * Returns the vertex shader source as one string. The position goes through u_worldTrans to
     * world space, where v_position is taken, then through u_projViewTrans into gl_Position.
     * Normals and tangents go through u_normalMatrix instead of the world matrix. Material UVs are
     * not computed in the body shown here but by the AttributeDeclarations setters, which fill the
     * per-texture UV varyings that the fragment getters later sample with.
     */
    public static String vertexShader() {
        // On GL ES this sets highp as the default float precision. All ten texCoord attributes and
        // the tangent are declared unconditionally, while each UV transform uniform listed here
        // exists only under its texture flag. The setter strings from AttributeDeclarations and
        // FALLOFF are pasted just after the opening of main, so they must be GLSL statements; they
        // can read the attributes and uniforms above and write the varyings from
        // VARYING_DECLARATIONS. v_position keeps the world-space position, which the fragment
        // shader subtracts from u_cameraPosition for its view vector. v_tangent is written only
        // under tangentFlag, the same guard that declares it.
        return (ResourceHelper.newBuilderFromString("#ifdef GL_ES                                                                       \n" +
                "    precision highp float;                                                         \n" +
                "#endif                                                                             \n" +
                "attribute vec3 a_position;                                                         \n" +
                "attribute vec3 a_normal;                                                           \n" +
                "attribute vec3 a_tangent;                                                          \n" +
                "attribute vec2 a_texCoord0;                                                        \n" +
                "attribute vec2 a_texCoord1;                                                        \n" +
                "attribute vec2 a_texCoord2;                                                        \n" +
                "attribute vec2 a_texCoord3;                                                        \n" +
                "attribute vec2 a_texCoord4;                                                        \n" +
                "attribute vec2 a_texCoord5;                                                        \n" +
                "attribute vec2 a_texCoord6;                                                        \n" +
                "attribute vec2 a_texCoord7;                                                        \n" +
                "attribute vec2 a_texCoord8;                                                        \n" +
                "attribute vec2 a_texCoord9;                                                        \n" +
                "uniform mat4 u_worldTrans;                                                         \n" +
                "uniform mat4 u_projViewTrans;                                                      \n" +
                "uniform mat4 u_viewTrans;                                                          \n" +
                "uniform mat4 u_viewWorldTrans;                                                     \n" +
                "uniform mat3 u_normalMatrix;                                                       \n" +
                "uniform vec3 u_cameraDirection;        \n" +
                "uniform vec3 u_cameraUp;                      \n" +
                "#ifdef textureRotationFlag                                                         \n" +
                "   uniform mat3 u_textureRotation;                                         \n" +
                "#endif                                                                     \n" +
                "#ifdef diffuseTextureFlag                                                          \n" +
                "    uniform vec4 u_diffuseUVTransform;                                             \n" +
                "#endif                                                                             \n" +
                "#ifdef metallicRoughnessTextureFlag                                                 \n" +
                "    uniform vec4 u_metallicRoughnessUVTransform;                                    \n" +
                "#endif                                                                              \n" +
                "#ifdef normalTextureFlag                                                           \n" +
                "    uniform vec4 u_normalUVTransform;                                              \n" +
                "#endif                                                                             \n" +
                "#ifdef bumpTextureFlag                                                     \n" +
                "    uniform vec4 u_secondNormalUVTransform;                                \n" +
                "#endif                                                                     \n" +
                "#ifdef emissiveTextureFlag                                                         \n" +
                "    uniform vec4 u_emissiveUVTransform;                                            \n" +
                "#endif                                                                             \n" +
                "#ifdef atlasTextureFlag                                                            \n" +
                "    uniform vec4 u_atlasUVTransform;                                               \n" +
                "#endif                                                                             \n") +
                TextureSlot.FALLOFF.transform.declaration +
                VARYING_DECLARATIONS +
                "void main() {                                                                  \n" +
                AttributeDeclarations.UV_SETUP + AttributeDeclarations.DIFFUSE_UV_SETTER + AttributeDeclarations.METALLIC_ROUGHNESS_UV_SETTER + AttributeDeclarations.NORMAL_UV_SETTER +
                AttributeDeclarations.SECOND_NORMAL_UV_SETTER + AttributeDeclarations.AMBIENT_UV_SETTER + AttributeDeclarations.EMISSIVE_UV_SETTER + AttributeDeclarations.ATLAS_UV_SETTER +
                TextureSlot.FALLOFF.getTransformSetter() +
                "    vec4 worldPos = u_worldTrans * vec4(a_position, 1.0);                      \n" +
                "    v_position = worldPos.xyz;                                                 \n" +
                "    vec4 viewPos = u_projViewTrans * worldPos;                                 \n" +

                "    v_normal = u_normalMatrix * a_normal;                                      \n" +
                "    #if defined(tangentFlag)                                                   \n" +
                "        v_tangent = u_normalMatrix * a_tangent;                                \n" +
                "    #endif                                                                     \n" +

                "    gl_Position = u_projViewTrans * worldPos;                                  \n" +
                "}");
    }

    /**
     * Returns the fragment shader source, built in declaration order: constants and samplers,
     * material and camera uniforms, varyings, the material getters with the atlas helpers, math
     * helpers, light structs, lighting functions and light uniforms, and finally main. No function
     * prototypes are emitted, so each block must stay ahead of its first user; moving getNormalPBR
     * below main, for instance, would stop the shader from compiling. main reads the material
     * through the getters, adds image-based light from u_iblLight, runs the PONCTUAL and
     * directional lights, and writes one clamped colour to gl_FragColor.
     */
    public static String fragmentShader() {

        // InvPi is 1/Pi and scales the harmonic diffuse term in main; InvGamma, 1/2.4 ≈ 0.4167, is
        // the final exponent. lightAngle1 and lightAngle2 are unit vectors built from the polar
        // angle phi = Pi/3 with azimuths theta1 and theta2, so both have y = cos(Pi/3) = 0.5. Each
        // sampler and its UVAtlasTransform sit under the same flag as the code that samples them,
        // so an undefined flag removes the declaration and its use together. The UVAtlasTransform
        // vectors give the per-cell step in xy and the in-cell scale in zw, as getAtlasPosition
        // reads them.
        StringBuilder builder =
                (ResourceHelper.newBuilderFromString("#ifdef GL_ES                                                                       \n" +
                        "    precision highp float;                                                         \n" +
                        "#endif                                                                             \n" +
                        "const float Pi = 3.14159265;                                                   \n" +
                        "const float InvPi = 0.31830988618379067154;                                    \n" +
                        "const float Phi = 2.39996322973;                                               \n" +
                        "const float Gamma = 2.4;                                                       \n" +
                        "const float InvGamma = 1.0 / Gamma;                                            \n" +
                        "const float phi = Pi / 3.0;                                                    \n" +
                        "const float theta1 = 5.0 * Pi / 3.0;                                           \n" +
                        "const float theta2 = 3.0 * Pi / 4.0;                                           \n" +
                        "const vec3 lightAngle1 = vec3(-sin(phi)*cos(theta1), cos(phi), -sin(phi)*sin(theta1));\n" +
                        "const vec3 lightAngle2 = vec3(-sin(phi)*cos(theta2), cos(phi), -sin(phi)*sin(theta2));\n" +
                        "#ifdef diffuseTextureFlag                                                          \n" +
                        "    uniform sampler2D u_diffuseTexture;                                            \n" +
                        "#endif                                                                             \n" +
                        "#ifdef diffuseTextureFlag                                                          \n" +
                        "    uniform vec4 u_diffuseUVAtlasTransform;                                        \n" +
                        "#endif                                                                             \n" +
                        "#ifdef metallicRoughnessTextureFlag                                                \n" +
                        "    uniform sampler2D u_metallicRoughnessTexture;                                  \n" +
                        "#endif                                                                             \n" +
                        "#ifdef metallicRoughnessTextureFlag                                                          \n" +
                        "    uniform vec4 u_metallicRoughnessUVAtlasTransform;                                        \n" +
                        "#endif                                                                             \n" +
                        "#ifdef ambientTextureFlag                                                          \n" +
                        "    uniform sampler2D u_ambientTexture;                                            \n" +
                        "#endif                                                                             \n" +
                        "#ifdef normalTextureFlag                                                           \n" +
                        "    uniform sampler2D u_normalTexture;                                             \n" +
                        "#endif                                                                             \n" +
                        "#ifdef normalTextureFlag                                                          \n" +
                        "    uniform vec4 u_normalUVAtlasTransform;                                        \n" +
                        "#endif                                                                             \n" +
                        "#ifdef bumpTextureFlag                                                     \n" +
                        "    uniform sampler2D u_secondNormalTexture;                               \n" +
                        "#endif                                                                     \n" +
                        "#ifdef emissiveTextureFlag                                                         \n" +
                        "    uniform sampler2D u_emissiveTexture;                                           \n" +
                        "#endif                                                                             \n" +
                        "#ifdef emissiveTextureFlag                                                          \n" +
                        "    uniform vec4 u_emissiveUVAtlasTransform;                                        \n" +
                        "#endif                                                                             \n" +
                        "#ifdef atlasTextureFlag                                                            \n" +
                        "    uniform sampler2D u_atlasTexture;                                              \n" +
                        "#endif                                                                             \n" +
                        "#ifdef atlasTextureFlag                                                            \n" +
                        "    uniform vec4 u_atlasUVTransform;                                               \n" +
                        "#endif                                                                             \n"))
                        .append(TextureSlot.FALLOFF.texture.declaration);

        // The FALLOFF transform declaration joins the FALLOFF texture declaration appended just
        // before it. u_alphaTest is compared with albedo.a in main, and a fragment whose alpha is
        // below it is discarded before any lighting runs. getDiffuse multiplies the texel by
        // u_diffuseColor when both diffuse flags are defined and uses only one of them when just
        // that flag is set. With neither flag it returns opaque black, vec4(0, 0, 0, 1).
        // u_emissiveColor works the same way in getEmissive, but only its rgb part is used there.
        ResourceHelper.appendFour(builder,
                TextureSlot.FALLOFF.transform.declaration,
                "#ifdef alphaTestFlag                                                           \n" +
                        "    uniform float u_alphaTest;                                                 \n" +
                        "#endif                                                                         \n",
                "#ifdef diffuseColorFlag                                                            \n" +
                        "    uniform vec4 u_diffuseColor;                                                   \n" +
                        "#endif                                                                             \n",
                "#ifdef emissiveColorFlag                                                           \n" +
                        "    uniform vec4 u_emissiveColor;                                                  \n" +
                        "#endif                                                                             \n");

        // getRoughness reads the green channel and getMetallic the blue channel of the same
        // metallic-roughness texel, and each falls back to 1.0 without that texture. u_roughness
        // and u_metallic then multiply the value: a green texel of 0.5 with u_roughness 0.6 gives
        // 0.3, and with roughnessFlag alone the roughness is u_roughness itself. main passes the
        // roughness through linearRoughness before using it. u_cameraPosition is a vec4, but main
        // reads only its xyz, so w has no effect. u_cameraDirection repeats the vertex declaration
        // with the same type, as a uniform shared by both stages must.
        ResourceHelper.appendFour(builder,
                "#ifdef roughnessFlag                                                               \n" +
                        "    uniform float u_roughness;                                                     \n" +
                        "#endif                                                                             \n",
                "#ifdef metallicFlag                                                               \n" +
                        "    uniform float u_metallic;                                                     \n" +
                        "#endif                                                                             \n",
                "uniform vec4 u_cameraPosition;          \n",
                "uniform vec3 u_cameraDirection;        \n");

        // These four uniforms carry no flag guard, so every variant of the program declares them
        // whichever material flags are defined. u_cameraUp again matches the vertex shader's
        // declaration in name and type.
        ResourceHelper.appendFour(builder,
                "uniform vec3 u_cameraUp;                      \n",
                "uniform vec3 u_luminosity;                  \n",
                "uniform float u_contrast;                     \n",
                "uniform float u_saturation;                 \n");

        // Read in main through tr = clamp(1 - u_isDoubleSided + float(gl_FrontFacing), 0, 1). With
        // the value 1, back faces shade with a negated normal; with 0, every face keeps the normal
        // that getNormalPBR returns.
        builder.append("uniform float u_isDoubleSided;                                                 \n");
        // Scales only the image-based specular term in main. The spherical-harmonic diffuse term
        // and the direct lights are not multiplied by it, so a value of 0 removes environment
        // reflections but keeps the environment's diffuse light.
        builder.append("uniform float u_environmentCoeff;     \n");

        // VARYING_DECLARATIONS goes before every function because getTexPosition reads v_atlasUV
        // and the getters read the other UV varyings. The ATLAS_TRANSFORM block works as an
        // include guard: the first copy defines the macro together with u_nbTextureAtlas,
        // getTexPosition and getAtlasPosition, and the preprocessor skips each later copy, so the
        // helpers are defined once while every chunk still carries them. getTexPosition picks an
        // atlas cell from the red channel. With u_nbTextureAtlas 4 and red 0.6, 0.6 * 4 = 2.4
        // floors to cell 2, while red 1.0 gives 4, clamped to the last cell, 3. Without
        // atlasTextureFlag it always returns 0.
        ResourceHelper.appendFour(builder,
                VARYING_DECLARATIONS,
                "#ifndef ATLAS_TRANSFORM                                                                \n" +
                        "#define ATLAS_TRANSFORM                                                        \n" +
                        "uniform float u_nbTextureAtlas;                                                \n" +
                        "float getTexPosition() {                                                       \n" +
                        "   #ifdef atlasTextureFlag                                                     \n" +
                        "       float value = texture2D(u_atlasTexture, v_atlasUV).r * u_nbTextureAtlas;\n" +
                        "       return clamp(floor(value), 0.0, u_nbTextureAtlas - 1.0);                \n" +
                        "   #else                                                                       \n" +
                        "       return 0.0;                                                             \n" +
                        "   #endif                                                                      \n" +
                        "}                                                                              \n" +
                        "vec2 getAtlasPosition(vec2 texPos, vec4 texInfo, float position) {             \n" +
                        "   #ifdef atlasTextureFlag                                                     \n" +
                        "       return position * texInfo.xy + fract(texPos) * texInfo.zw;              \n" +
                        "   #else                                                                       \n" +
                        "       return texPos;                                                          \n" +
                        "   #endif                                                                      \n" +
                        "}                                                                              \n" +
                        "#endif                                                                         \n" +
                        "vec4 getDiffuse() {                                                                                            \n" +
                        "    #if defined(diffuseTextureFlag) && defined(diffuseColorFlag)                                               \n" +
                        "        vec4 diffuse = texture2D(                                                                              \n" +
                        "            u_diffuseTexture,                                                                                  \n" +
                        "            getAtlasPosition(v_diffuseUV, u_diffuseUVAtlasTransform, getTexPosition())                                           \n" +
                        "        ) * u_diffuseColor;                                                                                    \n" +
                        "    #elif defined(diffuseTextureFlag)                                                                          \n" +
                        "        vec4 diffuse = texture2D(u_diffuseTexture, getAtlasPosition(v_diffuseUV, u_diffuseUVAtlasTransform, getTexPosition()));  \n" +
                        "    #elif defined(diffuseColorFlag)                                                                            \n" +
                        "        vec4 diffuse = u_diffuseColor;                                                                         \n" +
                        "    #else                                                                                                      \n" +
                        "        vec4 diffuse = vec4(vec3(0.), 1.);                                                                     \n" +
                        "    #endif                                                                                                     \n" +
                        "    return diffuse;                                                                                            \n" +
                        "}                                                                                                              \n",
                "#ifndef ATLAS_TRANSFORM                                                                \n" +
                        "#define ATLAS_TRANSFORM                                                        \n" +
                        "uniform float u_nbTextureAtlas;                                                \n" +
                        "float getTexPosition() {                                                       \n" +
                        "   #ifdef atlasTextureFlag                                                     \n" +
                        "       float value = texture2D(u_atlasTexture, v_atlasUV).r * u_nbTextureAtlas;\n" +
                        "       return clamp(floor(value), 0.0, u_nbTextureAtlas - 1.0);                \n" +
                        "   #else                                                                       \n" +
                        "       return 0.0;                                                             \n" +
                        "   #endif                                                                      \n" +
                        "}                                                                              \n" +
                        "vec2 getAtlasPosition(vec2 texPos, vec4 texInfo, float position) {             \n" +
                        "   #ifdef atlasTextureFlag                                                     \n" +
                        "       return position * texInfo.xy + fract(texPos) * texInfo.zw;              \n" +
                        "   #else                                                                       \n" +
                        "       return texPos;                                                          \n" +
                        "   #endif                                                                      \n" +
                        "}                                                                              \n" +
                        "#endif                                                                         \n" +
                        "float getRoughness() {                                                                                         \n" +
                        "    #ifdef metallicRoughnessTextureFlag                                                                        \n" +
                        "        float roughness = texture2D(u_metallicRoughnessTexture, getAtlasPosition(v_metallicRoughnessUV, u_metallicRoughnessUVAtlasTransform, getTexPosition())).g;                      \n" +
                        "    #else                                                                                                      \n" +
                        "        float roughness = 1.0;                                                                                 \n" +
                        "    #endif                                                                                                     \n" +
                        "    #if defined(roughnessFlag)                                                                                 \n" +
                        "        roughness *= u_roughness;                                                                              \n" +
                        "    #endif                                                                                                     \n" +
                        "    return roughness;                                                                                          \n" +
                        "}                                                                                                              \n",
                (
                        "float getMetallic() {                                                                                          \n" +
                                "    #ifdef metallicRoughnessTextureFlag                                                                \n" +
                                "        float metallic = texture2D(u_metallicRoughnessTexture, getAtlasPosition(v_metallicRoughnessUV, u_metallicRoughnessUVAtlasTransform, getTexPosition())).b;               \n" +
                                "    #else                                                                                              \n" +
                                "        float metallic = 1.0;                                                                          \n" +
                                "    #endif                                                                                             \n" +
                                "    #if defined(metallicFlag)                                                                          \n" +
                                "        metallic *= u_metallic;                                                                        \n" +
                                "    #endif                                                                                             \n" +
                                "    return metallic;                                                                                   \n" +
                                "}                                                                                                      \n"));

        // Carries another guarded copy of the atlas helpers, which compiles only if no earlier
        // copy has defined ATLAS_TRANSFORM. getAtlasPosition maps a UV into cell number position.
        // For example, position 2, texInfo (0.25, 0, 0.25, 1) and UV (1.3, 0.5) give 2*(0.25, 0) +
        // fract(1.3, 0.5)*(0.25, 1) = (0.5, 0) + (0.075, 0.5) = (0.575, 0.5); fract wraps the UV
        // inside the cell. Without atlasTextureFlag the UV passes through unchanged. getEmissive
        // keeps only rgb, multiplies the texel by u_emissiveColor when both flags are set, and
        // returns black when neither is.
        builder.append(
                "#ifndef ATLAS_TRANSFORM                                                                \n" +
                        "#define ATLAS_TRANSFORM                                                        \n" +
                        "uniform float u_nbTextureAtlas;                                                \n" +
                        "float getTexPosition() {                                                       \n" +
                        "   #ifdef atlasTextureFlag                                                     \n" +
                        "       float value = texture2D(u_atlasTexture, v_atlasUV).r * u_nbTextureAtlas;\n" +
                        "       return clamp(floor(value), 0.0, u_nbTextureAtlas - 1.0);                \n" +
                        "   #else                                                                       \n" +
                        "       return 0.0;                                                             \n" +
                        "   #endif                                                                      \n" +
                        "}                                                                              \n" +
                        "vec2 getAtlasPosition(vec2 texPos, vec4 texInfo, float position) {             \n" +
                        "   #ifdef atlasTextureFlag                                                     \n" +
                        "       return position * texInfo.xy + fract(texPos) * texInfo.zw;              \n" +
                        "   #else                                                                       \n" +
                        "       return texPos;                                                          \n" +
                        "   #endif                                                                      \n" +
                        "}                                                                              \n" +
                        "#endif                                                                         \n" +
                        "vec3 getEmissive() {                                                                                           \n" +
                        "    #if defined(emissiveTextureFlag) && defined(emissiveColorFlag)                                             \n" +
                        "        vec3 emissive = texture2D(                                                                             \n" +
                        "            u_emissiveTexture,                                                                                 \n" +
                        "            getAtlasPosition(v_emissiveUV, u_emissiveUVAtlasTransform, getTexPosition())                                         \n" +
                        "        ).rgb * u_emissiveColor.rgb;                                                                           \n" +
                        "    #elif defined(emissiveTextureFlag)                                                                         \n" +
                        "        vec3 emissive = texture2D(                                                                             \n" +
                        "            u_emissiveTexture,                                                                                 \n" +
                        "            getAtlasPosition(v_emissiveUV, u_emissiveUVAtlasTransform, getTexPosition())).rgb;                                   \n" +
                        "     #elif defined(emissiveColorFlag)                                                                          \n" +
                        "        vec3 emissive = u_emissiveColor.rgb;                                                                   \n" +
                        "     #else                                                                                                     \n" +
                        "        vec3 emissive = vec3(0.);                                                                              \n" +
                        "     #endif                                                                                                    \n" +
                        "     return emissive;                                                                                          \n" +
                        "}                                                                                                              \n");

        // getAmbient samples u_ambientTexture with v_ambientUV directly, without getAtlasPosition,
        // and returns white when ambientTextureFlag is undefined. main uses only the red channel,
        // as a factor on the lit colour. The white default therefore leaves lighting unchanged,
        // while a red value of 0.5 halves both diffuse and specular light and leaves emissive
        // light untouched.
        builder.append("vec3 getAmbient() {                                                                                            \n" +
                "#ifdef ambientTextureFlag                                                                                      \n" +
                "    return texture2D(u_ambientTexture, v_ambientUV).rgb;                                                       \n" +
                "#else                                                                                                          \n" +
                "    return vec3(1.0);                                                                                          \n" +
                "#endif                                                                                                         \n" +
                "}                                                                                                              \n");

        // The FALLOFF getter definition is appended after the FALLOFF texture and transform
        // declarations and before main. main calls it by TextureSlot.FALLOFF.getter.functionName
        // inside a block guarded by TextureSlot.FALLOFF.texture.flagName, so the name and the flag
        // come from the same TextureSlot constant as the definition, keeping the call and the
        // definition in step.
        builder.append(TextureSlot.FALLOFF.getter.definition);

        // SQUARE's text is placed ahead of every function appended after it, so those functions
        // and main can call it. GLSL accepts a call only after the callee's definition or
        // prototype.
        builder.append(ShaderFunction.HelperFunction.SQUARE.shaderFunction);

        // ROTATE_VECTOR must precede main, which calls it twice with IBLAngle: on the reflection
        // of -V about N, to sample the three environment cubemaps, and on N for the diffuse term.
        // Specular and diffuse light therefore see the environment under the same rotation. The
        // rotated normal is then reordered to dirAl = (-x, z, y, 1), and each colour channel
        // becomes dot(dirAl, diffuseSH[i] * dirAl), scaled by InvPi and by one minus the Fresnel
        // term refF.
        builder.append(ShaderFunction.HelperFunction.ROTATE_VECTOR.shaderFunction);

        // POW_FIVE is added ahead of the later functions. srgb_to_linear is the standard sRGB
        // decode: c = 0.02 is below 0.04045 and gives 0.02/12.92 ≈ 0.00155, while c = 0.5 gives
        // ((0.5+0.055)/1.055)^2.4 ≈ 0.214. The vec3 overload applies it per channel to the albedo,
        // emissive and falloff colours. getNormalPBR builds a tangent frame and decodes normal
        // texels from 0..1 to -1..1, so (0.5, 0.5, 1.0) becomes (0, 0, 1), the unperturbed normal.
        // Without tangents it uses a z or x helper axis. With bumpTextureFlag it applies the
        // second map in a frame built around the first result.
        ResourceHelper.appendFour(builder,
                ShaderFunction.HelperFunction.POW_FIVE.shaderFunction,
                "float srgb_to_linear(float c) {                                                \n" +
                        "    float lin = c <= 0.04045 ? c/12.92 : pow(((c+0.055)/1.055), 2.4);          \n" +
                        "    return lin;                                                                \n" +
                        "}                                                                              \n" +
                        "vec3 srgb_to_linear(vec3 c) {                                                  \n" +
                        "    return vec3(srgb_to_linear(c.x), srgb_to_linear(c.y), srgb_to_linear(c.z));\n" +
                        "}                                                                              \n",
                "#ifndef ATLAS_TRANSFORM                                                                \n" +
                        "#define ATLAS_TRANSFORM                                                        \n" +
                        "uniform float u_nbTextureAtlas;                                                \n" +
                        "float getTexPosition() {                                                       \n" +
                        "   #ifdef atlasTextureFlag                                                     \n" +
                        "       float value = texture2D(u_atlasTexture, v_atlasUV).r * u_nbTextureAtlas;\n" +
                        "       return clamp(floor(value), 0.0, u_nbTextureAtlas - 1.0);                \n" +
                        "   #else                                                                       \n" +
                        "       return 0.0;                                                             \n" +
                        "   #endif                                                                      \n" +
                        "}                                                                              \n" +
                        "vec2 getAtlasPosition(vec2 texPos, vec4 texInfo, float position) {             \n" +
                        "   #ifdef atlasTextureFlag                                                     \n" +
                        "       return position * texInfo.xy + fract(texPos) * texInfo.zw;              \n" +
                        "   #else                                                                       \n" +
                        "       return texPos;                                                          \n" +
                        "   #endif                                                                      \n" +
                        "}                                                                              \n" +
                        "#endif                                                                         \n",
                "vec3 getNormalPBR() {                                                          \n" +
                        "    vec3 normal;                                                               \n" +
                        "    #if defined(normalTextureFlag)                                             \n" +
                        "        #if defined(tangentFlag)                                               \n" +
                        "            vec3 T = normalize(v_tangent - dot(v_tangent, v_normal) * v_normal);\n" +
                        "            vec3 B = cross(v_normal, T);                                       \n" +
                        "            mat3 tsb = mat3(T, B, normalize(v_normal));                        \n" +
                        "            vec3 texN = normalize(texture2D(                                   \n" +
                        "                u_normalTexture,                                               \n" +
                        "                getAtlasPosition(v_normalUV, u_normalUVAtlasTransform, getTexPosition())         \n" +
                        "            ).xyz * 2.0 - 1.0);                                                \n" +
                        "            normal = tsb * texN;                                               \n" +
                        "               #ifdef bumpTextureFlag                                          \n" +
                        "                       vec3 newBiTan = normalize(cross(normal, v_tangent));    \n" +
                        "                       vec3 newTan = normalize(cross(newBiTan, normal));       \n" +
                        "                       tsb = mat3(newTan, -newBiTan, normal);                  \n" +
                        "                       texN = normalize(texture2D(                             \n" +
                        "                            u_secondNormalTexture,                             \n" +
                        "                            v_secondNormalUV).xyz * 2.0 - 1.0);                \n" +
                        "                       normal = tsb * texN;                                    \n" +
                        "               #endif                                                          \n" +
                        "        #else                                                                  \n" +
                        "           vec3 up = abs(v_normal.z) < 0.999 ? vec3(0.0, 0.0, 1.0) : vec3(1.0, 0.0, 0.0);\n" +
                        "           vec3 X  = normalize(cross(up, v_normal));                           \n" +
                        "           vec3 Y  = normalize(cross(v_normal, X));                            \n" +
                        "           mat3 tsb = mat3(X, -Y, normalize(v_normal));                        \n" +
                        "           vec3 texN = normalize(texture2D(                                    \n" +
                        "               u_normalTexture,                                                \n" +
                        "               getAtlasPosition(v_normalUV, u_normalUVAtlasTransform, getTexPosition())          \n" +
                        "           ).xyz * 2.0 - 1.0);                                                 \n" +
                        "           normal = tsb * texN;                                                \n" +
                        "               #ifdef bumpTextureFlag                                          \n" +
                        "                       vec3 newBiTan = normalize(cross(normal, X));            \n" +
                        "                       vec3 newTan = normalize(cross(newBiTan, normal));       \n" +
                        "                       tsb = mat3(newTan, -newBiTan, normal);                  \n" +
                        "                       texN = normalize(texture2D(                             \n" +
                        "                           u_secondNormalTexture,                              \n" +
                        "                           v_secondNormalUV).xyz * 2.0 - 1.0                   \n" +
                        "                       );                                                      \n" +
                        "                       normal = tsb * texN;                                    \n" +
                        "               #endif                                                          \n" +
                        "        #endif                                                                 \n" +
                        "    #elif defined(bumpTextureFlag)                                             \n" +
                        "        #if defined(tangentFlag)                                               \n" +
                        "           vec3 T = normalize(v_tangent - dot(v_tangent, v_normal) * v_normal);\n" +
                        "           vec3 B = cross(v_normal, T);                                        \n" +
                        "           mat3 tsb = mat3(T, B, normalize(v_normal));                         \n" +
                        "        #else                                                                  \n" +
                        "           vec3 up = abs(v_normal.z) < 0.999 ? vec3(0.0, 0.0, 1.0) : vec3(1.0, 0.0, 0.0);\n" +
                        "           vec3 X  = normalize(cross(up, v_normal));                           \n" +
                        "           vec3 Y  = normalize(cross(v_normal, X));                            \n" +
                        "           mat3 tsb = mat3(X, -Y, normalize(v_normal));                        \n" +
                        "        #endif                                                                 \n" +
                        "        vec3 texN = normalize(                                                 \n" +
                        "           texture2D(u_secondNormalTexture, v_secondNormalUV).xyz * 2.0 - 1.0  \n" +
                        "        );                                                                     \n" +
                        "       normal = tsb * texN;                                                    \n" +
                        "    #else                                                                      \n" +
                        "        normal = v_normal;                                                     \n" +
                        "    #endif                                                                     \n" +
                        "    return normalize(normal);                                                  \n" +
                        "}                                                                              \n");

        // Each struct's text precedes the functions and uniforms that use its type, and
        // LIGHT_CALCULATION_OUTPUT comes first because main passes its result variable into each
        // lighting call. main also calls linearRoughness, which must be defined by this point.
        // Both light arrays have 5 slots, the same constant bound as main's loops, so counts above
        // 5 still light only 5 entries and a count of 0 lights none. Each of u_iblLight's three
        // cubemaps is decoded as exp(envCoeffs[i] * texel + envOffsets[i]). prefilteredColor
        // blends low toward medium while roughness is below IBL_ALPHA, where step gives 0, and
        // medium toward high from IBL_ALPHA up.
        builder.append(
                LightOutputStruct.LIGHT_CALCULATION_OUTPUT.shaderStruct +
                        ShaderFunction.LINEARISE_ROUGH.shaderFunction +
                        LightStruct.IBL_LIGHT_STRUCT.shaderStruct +
                        "uniform " + LightStruct.IBL_LIGHT_STRUCT.name + " u_iblLight;               \n" +
                        LightStruct.PONCTUAL_LIGHT_STRUCT.shaderStruct +
                        LightingFunction.PONCTUAL_LIGHTING.shaderFunction +
                        "uniform int u_nbPonctualLight;                                                 \n" +
                        "uniform " + LightStruct.PONCTUAL_LIGHT_STRUCT.name + " u_ponctualLight[5];  \n" +
                        LightStruct.DIRECTIONAL_LIGHT_STRUCT.shaderStruct +
                        LightingFunction.DIRECTIONAL_LIGHTING.shaderFunction +
                        "uniform int u_nbDirectionalLight;                                              \n" +
                        "uniform " + LightStruct.DIRECTIONAL_LIGHT_STRUCT.name + " u_directionalLight[5];\n");

        // V points from the fragment toward the camera. tr sets the normal's sign. With
        // u_isDoubleSided 1, a front face gives clamp(0 + 1) = 1 and keeps getNormalPBR(), while a
        // back face gives 0, and 2*0 - 1 negates the normal. With 0, both 1 + 0 and 1 + 1 clamp to
        // 1. X and Y complete the frame passed to the light functions; without tangents the helper
        // axis is z unless |N.z| reaches 0.999, where x avoids a near-zero cross product. F0 is
        // 0.04 at metalness 0 and the albedo at metalness 1. Falloff replaces the albedo at NdV 0
        // and vanishes at NdV 1.
        builder.append("void main() {                                                                  \n" +
                "    vec3 V          = normalize(u_cameraPosition.xyz - v_position);            \n" +
                "    float tr        = clamp(1.0 - u_isDoubleSided + float(gl_FrontFacing), 0., 1.); \n" +
                "    vec3 N          = (2.0 * tr - 1.0) * getNormalPBR();                       \n" +

                "#ifdef tangentFlag                                                             \n" +
                "    vec3 Y          = normalize(cross(N, v_tangent));                          \n" +
                "    vec3 X          = normalize(cross(Y, N));                                  \n" +
                "#else                                                                          \n" +
                "    vec3 up         = abs(N.z) < 0.999 ? vec3(0.0, 0.0, 1.0) : vec3(1.0, 0.0, 0.0);\n" +
                "    vec3 X          = normalize(cross(up, N));                                 \n" +
                "    vec3 Y          = normalize(cross(N, X));                                  \n" +
                "#endif                                                                         \n" +


                "    float roughness  = linearRoughness(getRoughness());                        \n" +
                "    float metalness  = getMetallic();                                          \n" +
                "    vec4  albedo     = getDiffuse();                                           \n" +
                "    albedo.rgb       = srgb_to_linear(albedo.rgb);                             \n" +
                "    vec3  F0         = mix(vec3(0.04), albedo.rgb, metalness);                 \n" +
                "    vec3  emissive   = srgb_to_linear(getEmissive().rgb);                      \n" +
                "    vec3  ambient    = getAmbient();                                           \n" +

                "#ifdef alphaTestFlag                                                           \n" +
                "    if(albedo.a < u_alphaTest)                                                 \n" +
                "        discard;                                                               \n" +
                "#endif                                                                         \n" +

                "    float NdV       = max(dot(N, V), 0.0);                                     \n" +

                "#ifdef " + TextureSlot.FALLOFF.texture.flagName + "               \n" +
                "    vec4 falloff = " + (TextureSlot.FALLOFF.getter.functionName + "()") + "; \n" +
                "    falloff.rgb  = srgb_to_linear(falloff.rgb);                                \n" +
                "    albedo.rgb   = mix(falloff.rgb, albedo.rgb, NdV);                          \n" +
                "#endif                                                                         \n" +

                "   " + LightOutputStruct.LIGHT_CALCULATION_OUTPUT.name + " result;                \n" +
                "   result.specularColor = vec3(0.0);                                           \n" +
                "   result.diffuseColor = vec3(0.0);                                            \n" +
                "       vec3 refF = " + ShaderFunction.FRESNEL_SCHLICK.call("NdV", "F0", "vec3(1.0)") + ";\n" +
                "       vec3 R = " + ShaderFunction.HelperFunction.ROTATE_VECTOR.call("normalize(reflect(-V, N))", "IBLAngle") + ";\n" +
                "       vec3 low =  exp(u_iblLight.envCoeffs[0] *                                                     textureCube(u_iblLight.envTexture[0], R).rgb +                                    u_iblLight.envOffsets[0]);                                   \n" +
                "       vec3 medium =  exp(u_iblLight.envCoeffs[1] *                                                     textureCube(u_iblLight.envTexture[1], R).rgb +                                    u_iblLight.envOffsets[1]);                                   \n" +
                "       vec3 high =  exp(u_iblLight.envCoeffs[2] *                                                     textureCube(u_iblLight.envTexture[2], R).rgb +                                    u_iblLight.envOffsets[2]);                                   \n" +
                "       vec3 prefilteredColor = mix(mix(low, medium, INV_IBL_ALPHA * roughness),\n" +
                "                               mix(medium, high, (roughness - IBL_ALPHA) * INV_ONE_MINUS_IBL_ALPHA),\n" +
                "                               step(IBL_ALPHA, roughness));                    \n" +

                "       #ifdef useLutTexture                                                    \n" +
                "           vec2 envBRDF  = texture2D(u_iblLight.lutTexture, vec2(NdV, 1.0 - roughness)).rg;\n" +
                "           result.specularColor += u_environmentCoeff * prefilteredColor * (envBRDF.x * refF + envBRDF.y);           \n" +
                "       #else                                                                   \n" +
                "           result.specularColor += u_environmentCoeff * prefilteredColor * refF;                    \n" +
                "       #endif                                                                  \n" +

                "       vec3 dir = " + ShaderFunction.HelperFunction.ROTATE_VECTOR.call("N", "IBLAngle") + ";\n" +
                "       vec4 dirAl = vec4(-1.0 * dir.x, dir.z, dir.y, 1.0);                            \n" +
                "       result.diffuseColor += InvPi * (vec3(1.0) - refF) * vec3(                                dot(dirAl, u_iblLight.diffuseSH[0] * dirAl),                                         dot(dirAl, u_iblLight.diffuseSH[1] * dirAl),                                         dot(dirAl, u_iblLight.diffuseSH[2] * dirAl));                 \n" +

                "   result.specularColor = (0.75 * metalness + 0.5) * result.specularColor;      \n" +

                "   for(int iter = 0; iter < 5; ++iter) {                                       \n" +
                "       if(iter < u_nbPonctualLight) {                                          \n" +
                "           " + LightingFunction.PONCTUAL_LIGHTING.call("u_ponctualLight[iter]", "N", "X", "Y", "V", "roughness", "F0", "result") + ";\n" +
                "       }                                                                       \n" +
                "   }                                                                           \n" +
                "   for(int iter = 0; iter < 5; ++iter) {                                       \n" +
                "       if(iter < u_nbDirectionalLight) {                                          \n" +
                "           ");

        // The directional call is passed separately because the builder ends mid-statement inside
        // the loop's if. appendTwo adds the call and the closing text, and its String result is
        // what this method returns. After both loops the summed diffuse light is scaled by (1 -
        // metalness) * albedo, so metalness 1 leaves only specular and emissive light. Earlier,
        // IBL specular was multiplied by 0.75*metalness + 0.5, giving 0.5 at metalness 0 and 1.25
        // at 1. The sum is raised to 1/2.4, so linear 0.214 becomes about 0.526. Clamping keeps
        // each channel and albedo alpha within 0..1.
        return ResourceHelper.appendTwo(builder,
                LightingFunction.DIRECTIONAL_LIGHTING.call("u_directionalLight[iter]", "N", "X", "Y", "V", "roughness", "F0", "result"),
                ";\n" +
                "       }                                                                       \n" +
                "   }                                                                           \n" +


                "    result.diffuseColor *= (1.0 - metalness) * albedo.rgb;                               \n" +
                "    vec3 finalColor = emissive + ambient.r * (result.diffuseColor + result.specularColor);          \n" +
                "    finalColor = pow(finalColor, vec3(InvGamma));                              \n" +
                "    gl_FragColor = clamp(vec4(finalColor, albedo.a), 0., 1.);                  \n" +

                "}");
    }
}
