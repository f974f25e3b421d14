/*
 * Contract for uploading and drawing a body as an interleaved vertex buffer plus an index buffer,
 * with GPU ids stored back on the object and freed through releaseBufferObjects.
 */
package com.jalrero.race2d.core.model;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.List;

public interface GlDrawable {

    int ELEMENT_BYTES = Float.BYTES;
    int POSITION_COORDS_PER_VERTEX = 2;
    int TEXTURE_COORDS_PER_VERTEX = 2;
    int VERTEX_POSITION_BYTES = POSITION_COORDS_PER_VERTEX * ELEMENT_BYTES;
    int VERTEX_TEXTURE_BYTES = TEXTURE_COORDS_PER_VERTEX * ELEMENT_BYTES;
    /**
     * Each vertex is two position floats then two texture floats: 8 + 8 = 16 bytes, with texture
     * data starting at byte 8.
     */
    int VERTEX_STRIDE = VERTEX_POSITION_BYTES + VERTEX_TEXTURE_BYTES;
    int POSITION_BYTE_OFFSET = 0;
    int TEXTURE_BYTE_OFFSET = POSITION_BYTE_OFFSET + VERTEX_POSITION_BYTES;

    FloatBuffer getVertexBuffer();

    ByteBuffer getIndexBuffer();

    int getVaoId();

    void setVaoId(int vaoId);

    int getVertexBufferId();

    void setVertexBufferId(int vertexBufferId);

    int getIndexBufferId();

    void setIndexBufferId(int indexBufferId);

    int numElements();

    Position position();

    int getTextureIndex();

    int getLayerId();

    List<GlDrawable> getChildren();

    void releaseBufferObjects();
}
