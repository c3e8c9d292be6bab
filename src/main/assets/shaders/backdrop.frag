// Backdrop model: its diffuse texture, or its diffuse colour.
#ifdef GL_ES
precision mediump float;
#endif

uniform vec4 u_diffuseColor;
#ifdef texCoord0Flag
uniform sampler2D u_diffuseTexture;
varying vec2 v_texCoord;
#endif

void main() {
#ifdef texCoord0Flag
    gl_FragColor = texture2D(u_diffuseTexture, v_texCoord) * u_diffuseColor;
#else
    gl_FragColor = u_diffuseColor;
#endif
}
