/*
 * Resolves contacts between two entities by pushing them apart and splitting their velocities into
 * edge-normal and edge-tangential parts, and separately tests whether any vertex of an entity lies
 * inside a finish trigger. computeCollision first rejects distant pairs cheaply. It then checks
 * the segments from each entity's center to its own boundary vertices against the other entity's
 * edges. Every crossing moves the entity out along the edge normal and rewrites the velocities.
 */
package com.jalrero.race2d.core.physics;

import com.jalrero.race2d.core.geometry.Edge;
import com.jalrero.race2d.core.geometry.Vertex;
import com.jalrero.race2d.core.math.Compute;
import com.jalrero.race2d.core.model.Entity;
import com.jalrero.race2d.core.model.Position;

class Collision {

    /**
     * Runs two passes so that each entity's vertices are tested against the other's edges; passing
     * the same entity twice returns at once.
     */
    static void computeCollision(Entity alpha, Entity beta) {
        if (alpha == beta) {
            return;
        }
        Position alphaPos = alpha.position();
        Position betaPos = beta.position();
        float distance = Compute.distance(alphaPos, betaPos);
        // Cheap rejection: nothing happens when the centers are farther apart than 0.6 times the
        // summed general sizes, e.g. sizes 2 and 3 give a cutoff distance of 3.0.
        if (distance > 0.6f * (alpha.generalSize() + beta.generalSize())) {
            return;
        }

        Edge[] edgesAlpha = alpha.shape().boundary();
        alpha.transform();
        Edge[] edgesBeta = beta.shape().boundary();
        beta.transform();

        // u is moved to the current entity's center each pass; ua is one reused segment from u
        // whose second end is rebound to each vertex in turn.
        Vertex u = new Vertex(0f, 0f);
        Edge ua = new Edge(u);

        Edge[] edges, solidEdges;
        Entity solid;
        Position pos, solidPos;
        // first pass: alpha against beta, second pass: beta against alpha
        for (int ab = 1; ab <= 2; ab++) {
            if (ab == 1) {
                pos = alphaPos;
                edges = edgesAlpha;
                solidEdges = edgesBeta;
                solidPos = betaPos;
                solid = beta;
            } else {
                pos = betaPos;
                edges = edgesBeta;
                solidEdges = edgesAlpha;
                solidPos = alphaPos;
                solid = alpha;
                // Reassigning the local alpha makes the rest of the second pass read beta's
                // topology, isStatic and mass; the caller's reference is unaffected.
                alpha = beta;
            }
            u.x = pos.x;
            u.y = pos.y;

            // Only entities reporting convex topology are resolved in a pass; others skip contact
            // handling entirely.
            if (alpha.hasConvexTopology()) {
                for (Edge ta : edges) {
                    ua.v2 = ta.v1;
                    for (Edge ba : solidEdges) {
                        // A positive result means the center-to-vertex segment crosses the solid
                        // edge, and the value is used as the penetration depth.
                        float depth = Compute.intersects(ua, ba);
                        if (depth > 0) {
                            float[] b = new float[2];
                            ba.normal(b);

                            float[] n = new float[2];
                            System.arraycopy(b, 0, n, 0, 2);
                            // The push is the depth plus 0.0005 along the edge normal, and it is
                            // applied only to a non-static entity.
                            Compute.scale(depth + 0.0005f, n);
                            if (!alpha.isStatic) {
                                pos.x += n[0];
                                pos.y += n[1];
                            }

                            float[] directional = new float[2];
                            System.arraycopy(b, 0, directional, 0, 2);
                            // Rotating the normal by minus a quarter turn gives the direction
                            // along the edge; Vpa is the speed along the edge, vPa that component
                            // as a vector, and Vna the speed along the normal.
                            Compute.rotate(-Constants.PI / 2f, directional);
                            float[] al = new float[2];

                            al[0] = pos.vx;
                            al[1] = pos.vy;
                            float Vpa = Compute.dot(al, directional);
                            float[] vPa = new float[2];
                            System.arraycopy(directional, 0, vPa, 0, 2);
                            Compute.scale(Vpa, vPa);
                            float Vna = Compute.dot(b, al);

                            // Against a static solid the normal component is dropped and only the
                            // sliding velocity remains.
                            if (solid.isStatic) {
                                if (!alpha.isStatic) {
                                    pos.vx = vPa[0];
                                    pos.vy = vPa[1];
                                    // Spin is added only when the normal speed is below -0.02; rA
                                    // is the vertex's offset from the center along the edge
                                    // direction, e.g. rA 1.5 and Vna -2 add 0.6 to omega.
                                    if (Vna < -0.02f) {
                                        float centerProjection = Compute.dot(directional, pos.x, pos.y);
                                        float rA = Compute.dot(directional, ta.v1) - centerProjection;
                                        pos.omega += rA * 0.2 * Math.abs(Vna);
                                    }
                                }
                            } else {
                                float[] bl = new float[2];
                                bl[0] = solidPos.vx;
                                bl[1] = solidPos.vy;
                                float Vpb = Compute.dot(bl, directional);
                                float[] vPb = new float[2];
                                System.arraycopy(directional, 0, vPb, 0, 2);
                                Compute.scale(Vpb, vPb);
                                float Vnb = Compute.dot(b, bl);
                                float ma = alpha.mass();
                                float mb = solid.mass();
                                float[] vZnb = new float[2];
                                System.arraycopy(b, 0, vZnb, 0, 2);
                                // Both bodies get the mass-weighted mean normal velocity, e.g. ma
                                // 1 with Vna -4 and mb 3 with Vnb 0 gives -1 for each, while each
                                // keeps its own tangential part.
                                Compute.scale((Vna * ma + Vnb * mb) / (ma + mb), vZnb);

                                Compute.add(vPa, vZnb);
                                Compute.add(vPb, vZnb);
                                if (!alpha.isStatic) {
                                    pos.vx = vPa[0];
                                    pos.vy = vPa[1];
                                }
                                solidPos.vx = vPb[0];
                                solidPos.vy = vPb[1];
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true as soon as one vertex of alpha lies on the non-positive side of every trigger
     * edge, i.e. dot(normal, vertex) minus dot(normal, edge start) is at most zero for all edges.
     */
    static boolean onFinishTrigger(Entity alpha, Entity finishTrigger) {
        Vertex[] verticesAlpha = alpha.shape().vertices();
        alpha.transform();
        Edge[] edgesBeta = finishTrigger.shape().boundary();
        finishTrigger.transform();
        float[] b = new float[]{0f, 0f};
        for (Vertex tp : verticesAlpha) {
            boolean intersects = true;
            for (Edge be : edgesBeta) {
                // b is one shared buffer that normal() overwrites for each edge.
                be.normal(b);
                float k = Compute.dot(b, be.v1);
                float k1 = Compute.dot(b, tp);
                float D = k1 - k;
                if (D > 0) {
                    intersects = false;
                    break;
                }
            }
            if (intersects) {
                return true;
            }
        }
        return false;
    }
}
