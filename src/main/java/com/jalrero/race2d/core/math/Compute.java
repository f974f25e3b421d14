/*
 * Small vector and geometry helpers for the physics core. Vectors are float[2] arrays or x, y
 * pairs; vertices are read at their current positions x and y. scale, add and rotate change their
 * array argument in place, normalize and normalizeAndReverse return a new array. Angles are in
 * radians and turn counterclockwise when positive.
 */
package com.jalrero.race2d.core.math;

import com.jalrero.race2d.core.geometry.Edge;
import com.jalrero.race2d.core.geometry.Vertex;
import com.jalrero.race2d.core.model.Position;

public class Compute {

    public static float distance(Position a, Position b) {
        float dx = b.x - a.x;
        float dy = b.y - a.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public static float distance(Vertex a, Vertex b) {
        float dx = b.x - a.x;
        float dy = b.y - a.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public static float dot(float[] a, float[] b) {
        return a[0] * b[0] + a[1] * b[1];
    }

    public static float dot(float[] a, float x, float y) {
        return a[0] * x + a[1] * y;
    }

    public static float dot(float[] a, Vertex v) {
        return a[0] * v.x + a[1] * v.y;
    }

    /**
     * z component of the cross product of (x1, y1) and (x2, y2); positive when the second vector
     * lies counterclockwise of the first, e.g. (1, 0) and (0, 1) give 1.
     */
    public static float cross2D(float x1, float y1, float x2, float y2) {
        return x1 * y2 - y1 * x2;
    }

    /**
     * Unit vector of (x, y); the caller makes sure the length is not zero.
     */
    public static float[] normalize(float x, float y) {
        float l = (float) Math.sqrt(x * x + y * y);
        return new float[]{x / l, y / l};
    }

    /**
     * Unit vector opposite to (x, y), e.g. (3, 4) gives (-0.6, -0.8).
     */
    public static float[] normalizeAndReverse(float x, float y) {
        float l = (float) Math.sqrt(x * x + y * y);
        return new float[]{-x / l, -y / l};
    }

    public static void scale(float k, float[] v) {
        v[0] *= k;
        v[1] *= k;
    }

    /**
     * Adds b to a; b is left unchanged.
     */
    public static void add(float[] a, float[] b) {
        a[0] += b[0];
        a[1] += b[1];
    }

    /**
     * Turns v by angle radians, counterclockwise when positive: (0, -1) turned by -pi/2 gives
     * (-1, 0).
     */
    public static void rotate(float angle, float[] v) {
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        float x = v[0];
        float y = v[1];
        v[0] = cos * x - sin * y;
        v[1] = sin * x + cos * y;
    }

    /**
     * Rounds to the given number of decimal places, e.g. 83.456789 with 3 gives 83.457.
     */
    public static float round(float value, int digits) {
        double p = Math.pow(10, digits);
        return (float) (Math.round(value * p) / p);
    }

    /**
     * Tests the segment v1->v2 of the first edge against the edge solid. When they cross, returns
     * how far v2 lies behind the solid edge's line, measured along that edge's normal (see
     * Edge.normal), so moving v2 by this amount along the normal brings it onto the line. Returns
     * 0 when they do not cross or are parallel, and a negative value when the segment crosses
     * from behind the edge outwards.
     */
    public static float intersects(Edge segment, Edge solid) {
        float rx = segment.v2.x - segment.v1.x;
        float ry = segment.v2.y - segment.v1.y;
        float sx = solid.v2.x - solid.v1.x;
        float sy = solid.v2.y - solid.v1.y;

        float d = cross2D(rx, ry, sx, sy);
        if (d == 0f) {
            return 0f;
        }

        float qx = solid.v1.x - segment.v1.x;
        float qy = solid.v1.y - segment.v1.y;
        // t is the crossing point's share along the segment, w along the solid edge.
        float t = cross2D(qx, qy, sx, sy) / d;
        float w = cross2D(qx, qy, rx, ry) / d;
        if (t < 0f || t > 1f || w < 0f || w > 1f) {
            return 0f;
        }

        // Normal as in Edge.normal: the edge direction turned a quarter turn clockwise.
        float[] n = normalize(sy, -sx);
        return dot(n, solid.v1) - dot(n, segment.v2);
    }
}
