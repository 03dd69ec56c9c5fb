precision mediump float;
uniform sampler2D uTex;
uniform bool useTex;
varying vec4 vColor;
varying vec2 vTex;
uniform float ufParam1;
uniform float ufParam2;
void main() {
    vec4 c = useTex ? texture2D(uTex, vTex) * vColor : vColor;
    float d = abs(vTex.x * ufParam2 - fract(abs(ufParam1) * 0.002) * ufParam2);
    gl_FragColor = vec4(c.rgb + 0.25 * max(0.0, 1.0 - d) * c.a, c.a);
}
