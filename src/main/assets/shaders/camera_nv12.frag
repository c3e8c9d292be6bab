// Camera picture in NV12: a full-size luma plane and a half-size plane of interleaved U and V
// (in the luminance and alpha channels), converted with the BT.601 coefficients.
#ifdef GL_ES
precision mediump float;
#endif

uniform sampler2D u_yTexture;
uniform sampler2D u_uvTexture;

varying vec2 v_texCoord;

void main() {
    float y = texture2D(u_yTexture, v_texCoord).r;
    vec4 uv = texture2D(u_uvTexture, v_texCoord);
    float u = uv.r - 0.5;
    float v = uv.a - 0.5;
    gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);
}
