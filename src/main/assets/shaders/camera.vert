// Camera picture: a quad given in normalized device coordinates (x, y in -1..1) with the picture's
// texture coordinates, drawn behind everything.
attribute vec3 a_position;
attribute vec2 a_texCoord0;

varying vec2 v_texCoord;

void main() {
    v_texCoord = a_texCoord0;
    gl_Position = vec4(a_position.xy, 1.0, 1.0);
}
