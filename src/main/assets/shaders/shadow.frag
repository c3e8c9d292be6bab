// Shadow plane: the texture is white where there is no shadow and dark under the model, so its
// darkness becomes the alpha of a black fragment that darkens the floor behind it.
#ifdef GL_ES
precision mediump float;
#endif

#ifdef diffuseTextureFlag
uniform sampler2D u_diffuseTexture;
#endif
uniform float u_opacity;

varying vec2 v_uv;

void main() {
#ifdef diffuseTextureFlag
    float darkness = 1.0 - texture2D(u_diffuseTexture, v_uv).r;
#else
    float darkness = 0.5;
#endif
    gl_FragColor = vec4(0.0, 0.0, 0.0, darkness * u_opacity);
}
