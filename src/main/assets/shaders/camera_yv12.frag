// Camera picture in YV12: a full-size luma plane and two half-size planes, V then U, converted
// with the BT.601 coefficients.
#ifdef GL_ES
precision mediump float;
#endif

uniform sampler2D u_yTexture;
uniform sampler2D u_uTexture;
uniform sampler2D u_vTexture;

varying vec2 v_texCoord;

void main() {
    float y = texture2D(u_yTexture, v_texCoord).r;
    float u = texture2D(u_uTexture, v_texCoord).r - 0.5;
    float v = texture2D(u_vTexture, v_texCoord).r - 0.5;
    gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);
}
