// Background gradient: a quad given in normalized device coordinates (x, y in -1..1) drawn
// behind everything.
attribute vec3 a_position;

varying float v_height;

void main() {
    v_height = a_position.y * 0.5 + 0.5;
    gl_Position = vec4(a_position.xy, 1.0, 1.0);
}
