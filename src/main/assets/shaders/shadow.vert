// Shadow plane under a model ("Material__Shadow"): its baked shadow texture.
attribute vec3 a_position;
#ifdef texCoord0Flag
attribute vec2 a_texCoord0;
#endif

uniform mat4 u_projViewTrans;
uniform mat4 u_worldTrans;

varying vec2 v_uv;

void main() {
#ifdef texCoord0Flag
    v_uv = a_texCoord0;
#else
    v_uv = vec2(0.0);
#endif
    gl_Position = u_projViewTrans * u_worldTrans * vec4(a_position, 1.0);
}
