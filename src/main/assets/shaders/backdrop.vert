// Backdrop model: placed in the world, drawn without lighting.
attribute vec3 a_position;
#ifdef texCoord0Flag
attribute vec2 a_texCoord0;
varying vec2 v_texCoord;
#endif

uniform mat4 u_projViewTrans;
uniform mat4 u_worldTrans;

void main() {
#ifdef texCoord0Flag
    v_texCoord = a_texCoord0;
#endif
    gl_Position = u_projViewTrans * u_worldTrans * vec4(a_position, 1.0);
}
