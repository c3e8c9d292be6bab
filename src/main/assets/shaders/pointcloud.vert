// Tracked feature points: each vertex is a point of the given size, in world space.
attribute vec3 a_position;

uniform mat4 u_projViewTrans;
uniform mat4 u_worldTrans;
uniform float u_pointSize;

void main() {
    gl_PointSize = u_pointSize;
    gl_Position = u_projViewTrans * u_worldTrans * vec4(a_position, 1.0);
}
