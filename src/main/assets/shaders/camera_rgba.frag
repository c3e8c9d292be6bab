// Camera picture in one RGBA texture.
#ifdef GL_ES
precision mediump float;
#endif

uniform sampler2D u_rgbaTexture;

varying vec2 v_texCoord;

void main() {
    gl_FragColor = vec4(texture2D(u_rgbaTexture, v_texCoord).rgb, 1.0);
}
