/*
 * Builds a square grid of straight lines in the XY plane, spanning 0 to intervals * step on both
 * axes, and serves it through GlDrawable. The constructor computes the vertex and index data once
 * into BufferUtil buffers. The GL ids are not set here: whoever uploads the buffers stores them
 * through the setters. releaseBufferObjects passes both buffers to BufferUtil.release.
 */
package com.jalrero.race2d.core.level;

import com.jalrero.race2d.core.model.GlDrawable;
import com.jalrero.race2d.core.model.Position;
import com.jalrero.race2d.core.utils.BufferUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.List;

/**
 * Line grid model.
 */
public class Grid implements GlDrawable {

    /**
     * GL object ids stay 0 until the uploading code assigns them through the setters; this class
     * only stores them.
     */
    private int vaoId, bufId, indId;

    /**
     * Filled once by computeGrid in the constructor and then flipped, so each buffer is read from
     * position 0.
     */
    private BufferUtil.FloatBufferObject vbo;
    private BufferUtil.ByteBufferObject ibo;

    private final int intervals;
    private final float step;

    public Grid(final int intervals, final float step) {
        this.intervals = intervals;
        this.step = step;
        computeGrid();
    }

    @Override
    public FloatBuffer getVertexBuffer() {
        return vbo.buffer;
    }

    @Override
    public ByteBuffer getIndexBuffer() {
        return ibo.buffer;
    }

    @Override
    public int getVaoId() {
        return vaoId;
    }

    @Override
    public void setVaoId(final int vaoId) {
        this.vaoId = vaoId;
    }

    @Override
    public int getVertexBufferId() {
        return bufId;
    }

    @Override
    public void setVertexBufferId(final int bufId) {
        this.bufId = bufId;
    }

    @Override
    public int getIndexBufferId() {
        return indId;
    }

    @Override
    public void setIndexBufferId(final int indId) {
        this.indId = indId;
    }

    @Override
    public List<GlDrawable> getChildren() {
        // Returns null rather than an empty list, so the grid reports no children.
        return null;
    }

    @Override
    public int numElements() {
        // The index buffer holds one 4-byte int per index, so capacity / Integer.BYTES is the
        // index count, which is 4 * (intervals + 1).
        return ibo.buffer.capacity() / Integer.BYTES;
    }

    @Override
    public Position position() {
        // Returns null; the vertex coordinates are absolute, running from 0 to intervals * step.
        return null;
    }

    @Override
    public int getLayerId() {
        return 1;
    }

    @Override
    public int getTextureIndex() {
        return 0;
    }

    @Override
    public void releaseBufferObjects() {
        BufferUtil.release(vbo);
        BufferUtil.release(ibo);
    }

    private void computeGrid() {
        // Only the first two floats of each vertex (x, y) are written; the other two stay 0 from
        // array initialization.
        final int vStride = 4; // Floats per vertex
        final int n = intervals + 1;
        final int m = 2 * n;
        // There are four vertex blocks of n each: horizontal starts [0, n), horizontal ends [n,
        // m), vertical starts [m, m + n) and vertical ends [m + n, 4n). For intervals = 2 that is
        // 3 lines per direction and 12 vertices.
        final int numVertices = 4 * n;
        final float vertices[] = new float[numVertices * vStride];
        for (int gII = 0; gII <= intervals; gII++) {
            // Horizontal line starts at x = 0
            vertices[vStride * gII + 1] = gII * step;
            // ...and ends at the far edge
            vertices[vStride * (n + gII)] = intervals * step;
            vertices[vStride * (n + gII) + 1] = gII * step;
        }
        for (int gII = 0; gII <= intervals; gII++) {
            // Vertical line starts at y = 0
            vertices[vStride * (m + gII)] = gII * step;
            // ...and ends at the far edge
            vertices[vStride * (m + n + gII)] = gII * step;
            vertices[vStride * (m + n + gII) + 1] = intervals * step;
        }
        int iv = 0;
        final int indices[] = new int[numVertices];
        // Line ends alternate so the lines form one continuous strip
        for (int gII = 0; gII <= intervals; gII++) {
            if (gII % 2 == 0) {
                indices[iv++] = gII;
                indices[iv++] = n + gII;
            } else {
                indices[iv++] = n + gII;
                indices[iv++] = gII;
            }
        }

        // Vertical lines are visited from the last column back to x = 0. For intervals = 2 and
        // step = 1 the full index order is 0,3, 4,1, 2,5, 11,8, 7,10, 9,6. The horizontal part
        // ends at vertex 5 = (2, 2), and the vertical part starts at vertex 11, also (2, 2).
        for (int gII = 0; gII <= intervals; gII++) {
            if (gII % 2 == 0) {
                indices[iv++] = m + n + intervals - gII;
                indices[iv++] = m + intervals - gII;
            } else {
                indices[iv++] = m + intervals - gII;
                indices[iv++] = m + n + intervals - gII;
            }
        }

        // put leaves the position at the end; flip sets the limit there and the position back to
        // 0, so readers see exactly the written floats.
        vbo = BufferUtil.allocateFloat(vertices.length, null);
        vbo.buffer.put(vertices);
        ((Buffer) vbo.buffer).flip();

        // Each index is written as a 4-byte int into a byte buffer, using that buffer's byte
        // order.
        ibo = BufferUtil.allocateByte(indices.length * Integer.BYTES, null);
        for (final int index : indices) {
            ibo.buffer.putInt(index);
        }
        ((Buffer) ibo.buffer).flip();
    }
}
