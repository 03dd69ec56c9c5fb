precision mediump float;
uniform sampler2D uTex;
uniform bool useTex;
varying vec4 vColor;
varying vec2 vTex;
uniform float uTime;
uniform float ufParam1;
uniform float ufParam2;
void main() {
    vec4 c = useTex ? texture2D(uTex, vTex) * vColor : vColor;
    float band = fract(vTex.x + vTex.y + uTime * 0.0005 + (ufParam1 + ufParam2) * 0.001);
    gl_FragColor = vec4(c.rgb + 0.2 * step(0.9, band) * c.a, c.a);
}
