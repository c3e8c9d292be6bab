// Outline pass: the model pushed out along its normals by u_outlineWidth, drawn where the
// stencil of the selected model is not set, which leaves a rim around it.
attribute vec3 a_position;
#ifdef normalFlag
attribute vec3 a_normal;
#endif

uniform mat4 u_projViewTrans;
uniform mat4 u_worldTrans;
uniform float u_outlineWidth;

void main() {
    vec4 world = u_worldTrans * vec4(a_position, 1.0);
#ifdef normalFlag
    // A model without normals reads a zero normal here and is not pushed out.
    vec3 normal = (u_worldTrans * vec4(a_normal, 0.0)).xyz;
    if (dot(normal, normal) > 0.0) world.xyz += normalize(normal) * u_outlineWidth;
#endif
    gl_Position = u_projViewTrans * world;
}
