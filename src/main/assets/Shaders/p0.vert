uniform mat4 uMxVP;
attribute vec4 aPos;
attribute vec4 aColor;
attribute vec2 aTexCoord;
varying vec4 vColor;
varying vec2 vTex;
void main() {
    vColor = aColor;
    vTex = aTexCoord;
    gl_Position = uMxVP * aPos;
}
