precision mediump float;
uniform sampler2D uTex;
uniform bool useTex;
varying vec4 vColor;
varying vec2 vTex;
void main() {
    gl_FragColor = useTex ? texture2D(uTex, vTex) * vColor : vColor;
}
