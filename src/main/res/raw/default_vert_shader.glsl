// Default vertex shader: 2D vertex moved by the model, view and projection matrices, with its
// depth taken from the drawing layer.
attribute vec2 position;
attribute vec2 texCoords;

uniform mat4 model;
uniform mat4 view;
uniform mat4 projection;
uniform float zLayer;

varying vec2 vTexCoords;

void main()
{
    vTexCoords = texCoords;
    gl_Position = projection * view * model * vec4(position, zLayer, 1.0);
}
