// Default scene shader: diffuse colour and texture lit by one key light from above plus ambient.
#ifdef GL_ES
precision mediump float;
#endif

#ifdef diffuseColorFlag
uniform vec4 u_diffuseColor;
#endif
#ifdef diffuseTextureFlag
uniform sampler2D u_diffuseTexture;
#endif
uniform float u_opacity;

varying vec3 v_normal;
varying vec2 v_diffuseUV;

const vec3 lightDirection = vec3(-0.3, -1.0, -0.5);
const float ambient = 0.45;

void main() {
    vec4 diffuse = vec4(1.0);
#ifdef diffuseColorFlag
    diffuse *= u_diffuseColor;
#endif
#ifdef diffuseTextureFlag
    diffuse *= texture2D(u_diffuseTexture, v_diffuseUV);
#endif
    float light = ambient + (1.0 - ambient) * max(dot(normalize(v_normal), -normalize(lightDirection)), 0.0);
#if defined(qualityLevel) && qualityLevel > 0
    // Higher quality adds a soft fill light from below so undersides are not flat.
    light += 0.15 * max(dot(normalize(v_normal), normalize(lightDirection)), 0.0);
#endif
    gl_FragColor = vec4(diffuse.rgb * min(light, 1.0), diffuse.a * u_opacity);
}
