// Camera picture of the AR session, in the texture the session writes each camera frame to.
#ifdef GL_ES
precision mediump float;
#endif

uniform sampler2D u_cameraTexture;

varying vec2 v_texCoord;

void main() {
    gl_FragColor = vec4(texture2D(u_cameraTexture, v_texCoord).rgb, 1.0);
}
