/*
 * A triangle of three vertices that fixes their winding at construction and supplies its area and,
 * on demand, its three edges for Shape.Builder.
 */
package com.jalrero.race2d.core.geometry;

import com.jalrero.race2d.core.math.Compute;

public class Tria {

	Vertex[] vertices;
	Edge[] edges;

	public Tria(final float x1, final float y1, final float x2, final float y2, final float x3, final float y3) {
		vertices = new Vertex[] { new Vertex(x1, y1), new Vertex(x2, y2), new Vertex(x3, y3) };
		adjustDirection();
	}

	public Tria(final Vertex v1, final Vertex v2, final Vertex v3) {
		vertices = new Vertex[] { v1, v2, v3 };
		adjustDirection();
	}

	/**
	 * If cross2D of the two sides from vertex 0 is negative, swapping vertices 1 and 2 flips its
	 * sign, so every triangle ends up with the same winding.
	 */
	private void adjustDirection() {
		float v = Compute.cross2D(
			vertices[1].x - vertices[0].x,
			vertices[1].y - vertices[0].y,

			vertices[2].x - vertices[0].x,
			vertices[2].y - vertices[0].y
		);
		if (v < 0) {
			Vertex t = vertices[2];
			vertices[2] = vertices[1];
			vertices[1] = t;
		}
	}

	/**
	 * Edges follow the loop 0->1->2->0, and each constructor call adds the edge to its vertices'
	 * lists.
	 */
	void initEdges() {
		edges = new Edge[] { new Edge(vertices[0], vertices[1]), new Edge(vertices[1], vertices[2]), new Edge(vertices[2], vertices[0]) };
	}

	/**
	 * Half the absolute cross2D, which is the area; (0,0), (1,0), (0,1) gives 0.5.
	 */
	float area() {
		return Math.abs(Compute.cross2D(
			vertices[1].x - vertices[0].x,
			vertices[1].y - vertices[0].y,

			vertices[2].x - vertices[0].x,
			vertices[2].y - vertices[0].y
		)) * 0.5f;
	}
}
