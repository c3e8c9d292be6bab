// Background gradient: bottom colour at the bottom of the screen to top colour at the top.
#ifdef GL_ES
precision mediump float;
#endif

uniform vec4 u_topColor;
uniform vec4 u_bottomColor;

varying float v_height;

void main() {
    gl_FragColor = mix(u_bottomColor, u_topColor, clamp(v_height, 0.0, 1.0));
}
