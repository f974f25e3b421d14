/*
 * Builds and updates a fixed-length line of bitmap text as a GL mesh. initialize lays out one quad
 * per character with positions only, and setCharacter later fills a quad's texture coordinates
 * from the font layout, so subclasses change the shown text without rebuilding geometry. Each
 * vertex holds x, y, s and t, which makes 16 floats per character. The text is centered on a point
 * given in percent of the view, and nothing can be drawn or set before initialize has run.
 */
package com.jalrero.race2d.core.game.logic;

import com.jalrero.race2d.core.game.content.fonts.FontLayout;
import com.jalrero.race2d.core.model.GlDrawable;
import com.jalrero.race2d.core.model.Position;
import com.jalrero.race2d.core.utils.BufferUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.List;
import java.util.Map;

public abstract class TextEvent extends Event implements GlDrawable {

    protected int color;

    private BufferUtil.FloatBufferObject vbo;
    private BufferUtil.ByteBufferObject ibo;

    private Map<Character, float[]> texCoords;
    private float charHeight;
    /**
     * Glyph width in texture space, derived from charHeight and the aspect ratio of '1' and used
     * by setCharacter.
     */
    private float charWidth;
    private FontLayout fontLayout;
    private Position position;
    private final float posXPercents;
    private final float posYPercents;
    private final float sizeDip;

    TextEvent(int color, float posXPercents, float posYPercents, float sizeDip) {
        super(false);
        this.color = color;
        this.posXPercents = posXPercents;
        this.posYPercents = posYPercents;
        this.sizeDip = sizeDip;
    }

    @Override
    public Position position() {
        return position;
    }

    public int getColor() {
        return color;
    }

    public int getTextureId() {
        return fontLayout.getTextureId();
    }

    @Override
    public int getVaoId() {
        return 0;
    }

    @Override
    public int getTextureIndex() {
        return 0;
    }

    @Override
    public int getVertexBufferId() {
        return 0;
    }

    @Override
    public void setVertexBufferId(int id) {
    }

    @Override
    public int getIndexBufferId() {
        return 0;
    }

    @Override
    public void setIndexBufferId(int id) {
    }

    @Override
    public void setVaoId(int vaoId) {
    }

    @Override
    public int getLayerId() {
        return 6;
    }

    @Override
    public List<GlDrawable> getChildren() {
        return null;
    }

    /**
     * Initializes this text to be rendered; builds complete text model
     *
     * @param dipScale   how much pixels per dip
     * @param viewWidth  screen view width
     * @param viewHeight screen view height
     * @param numChars   the length (number of characters) of the text
     */
    void initialize(float dipScale, float viewWidth, float viewHeight, FontLayout fontLayout, int numChars) {
        this.fontLayout = fontLayout;
        texCoords = fontLayout.getTexCoords();
        charHeight = fontLayout.getCharHeight();
        float fontSize = sizeDip * dipScale;
        // The layout must have an entry for '1'; its third value serves as the ratio for every
        // glyph, so all quads get the same width.
        float wh = texCoords.get('1')[2]; // texture width/height
        charWidth = charHeight / wh;
        // On-screen quad width. Example: sizeDip 18 at dipScale 2 gives fontSize 36, and a ratio
        // of 2 gives quads 18 wide and 36 tall.
        float charSize = fontSize / wh;
        float[] vertices = new float[numChars * 4 * 4];
        int[] indices = new int[numChars * 6];
        float advX = 0;
        int vPos = 0;
        for (int i = 0; i < numChars; i++) {
            float nextX = advX + charSize;
            vertices[vPos++] = advX;
            vertices[vPos++] = 0;
            // Skips the s and t slots, which stay 0 until setCharacter fills them.
            vPos += 2;
            vertices[vPos++] = nextX;
            vertices[vPos++] = 0;
            vPos += 2;
            vertices[vPos++] = nextX;
            vertices[vPos++] = fontSize;
            vPos += 2;
            vertices[vPos++] = advX;
            vertices[vPos++] = fontSize;
            vPos += 2;
            // Two triangles per quad, (0,1,2) and (0,2,3), counted from the quad's first vertex.
            indices[i * 6] = i * 4;
            indices[i * 6 + 1] = i * 4 + 1;
            indices[i * 6 + 2] = i * 4 + 2;
            indices[i * 6 + 3] = i * 4;
            indices[i * 6 + 4] = i * 4 + 2;
            indices[i * 6 + 5] = i * 4 + 3;
            advX = nextX;
        }
        position = new Position();
        // Centers the text, because advX now holds the full width: 9 quads of 18 at 50 percent of
        // a 1000-wide view give x = 500 - 81 = 419.
        position.x = posXPercents / 100f * viewWidth - (advX / 2f);
        position.y = posYPercents / 100f * viewHeight - (fontSize / 2f);
        initVertexBuffer(vertices);
        initIndexBuffer(indices);
        isInitialized = true;
    }

    private void initVertexBuffer(float[] vertices) {
        // Writes the vertices in order, then flips, so the buffer reads from position 0 up to the
        // written length.
        vbo = BufferUtil.allocateFloat(vertices.length, null);
        // 4 components per item: POSX, POSY, TEXS, TEXT
        int vCount = vertices.length / 4;
        for (int i = 0; i < vCount; i++) {
            vbo.buffer.put(vertices[i * 4]).
                    put(vertices[i * 4 + 1]).
                    put(vertices[i * 4 + 2]).
                    put(vertices[i * 4 + 3]);
        }
        ((Buffer) vbo.buffer).flip();
    }

    private void initIndexBuffer(int[] indices) {
        // Four bytes per int index, written through a byte buffer; numElements divides the
        // capacity back by four.
        ibo = BufferUtil.allocateByte(indices.length * 4, null);
        for (int index : indices)
            ibo.buffer.putInt(index);
        ((Buffer) ibo.buffer).flip();
    }

    void setCharacter(char c, int index) {
        float[] tex = texCoords.get(c);
        // A missing glyph is logged, and the slot keeps its previous texture coordinates.
        if (tex == null) {
            System.out.println("TexCoords can't be found for symbol: " + c);
            return;
        }
        // index times 16 finds the quad's first float, and offsets 2, 3, 6, 7, 10, 11, 14 and 15
        // are the s and t of its four vertices. The two vertices at y = 0 take the glyph's t, and
        // the two at y = fontSize take t minus charHeight. Absolute puts leave position and limit
        // untouched, so the buffer stays ready to draw. index must be below the numChars given to
        // initialize.
        int uvOff = (index << 4);
        vbo.buffer.put(uvOff + 2, tex[0])
                .put(uvOff + 3, tex[1])
                .put(uvOff + 6, tex[0] + charWidth)
                .put(uvOff + 7, tex[1])
                .put(uvOff + 10, tex[0] + charWidth)
                .put(uvOff + 11, tex[1] - charHeight)
                .put(uvOff + 14, tex[0])
                .put(uvOff + 15, tex[1] - charHeight);
    }

    /**
     * Each subclass picks its length and any fixed characters, then calls the five-argument
     * initialize.
     */
    public abstract void initialize(float dpScale, float viewWidth, float viewHeight, FontLayout fontLayout);

    /*--- DRAWING MODEL GETTERS ---*/
    @Override
    public FloatBuffer getVertexBuffer() {
        return vbo.buffer;
    }

    @Override
    public ByteBuffer getIndexBuffer() {
        return ibo.buffer;
    }

    @Override
    public int numElements() {
        // Number of indices, six per character.
        return ibo.buffer.capacity() / 4;
    }

    /*------- MEMORY MANAGEMENT -------*/
    @Override
    public void releaseBufferObjects() {
        BufferUtil.release(vbo);
        BufferUtil.release(ibo);
    }

    @Override
    public void cleanUp() {
        releaseBufferObjects();
    }
}
