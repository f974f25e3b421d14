// Default fragment shader: the texture colour modulated by the colour mask.
precision mediump float;

uniform sampler2D texture;
uniform vec4 color;

varying vec2 vTexCoords;

void main()
{
    gl_FragColor = texture2D(texture, vTexCoords) * color;
}
