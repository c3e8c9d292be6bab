// Default scene shader: positions in world space, normal and first texture coordinates passed on.
attribute vec3 a_position;
#ifdef normalFlag
attribute vec3 a_normal;
#endif
#ifdef texCoord0Flag
attribute vec2 a_texCoord0;
#endif

uniform mat4 u_projViewTrans;
uniform mat4 u_worldTrans;
#ifdef normalFlag
uniform mat3 u_normalMatrix;
#endif
#ifdef diffuseTextureFlag
uniform vec4 u_diffuseUVTransform;
#endif

varying vec3 v_normal;
varying vec2 v_diffuseUV;

void main() {
#ifdef normalFlag
    v_normal = normalize(u_normalMatrix * a_normal);
#else
    v_normal = vec3(0.0, 1.0, 0.0);
#endif
#if defined(diffuseTextureFlag) && defined(texCoord0Flag)
    v_diffuseUV = u_diffuseUVTransform.xy + a_texCoord0 * u_diffuseUVTransform.zw;
#else
    v_diffuseUV = vec2(0.0);
#endif
    gl_Position = u_projViewTrans * u_worldTrans * vec4(a_position, 1.0);
}
