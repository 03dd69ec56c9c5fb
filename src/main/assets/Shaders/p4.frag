precision mediump float;
uniform sampler2D uTex;
uniform bool useTex;
varying vec4 vColor;
varying vec2 vTex;
uniform float uTime;
void main() {
    vec4 c = useTex ? texture2D(uTex, vTex) * vColor : vColor;
    gl_FragColor = vec4(c.rgb * (0.75 + 0.25 * sin(uTime * 0.006)), c.a);
}
