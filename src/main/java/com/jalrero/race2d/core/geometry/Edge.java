/*
 * An undirected edge between two vertices whose equality and hash ignore direction, so two
 * triangles that share a side produce equal edges. The two-vertex constructor also adds the edge
 * to both vertices' adjacency lists, which Shape.Builder walks to trace the outline.
 */
package com.jalrero.race2d.core.geometry;

public class Edge {
	public Vertex v1;
	public Vertex v2;

	private int hashCode;
	private boolean hashComputed;

	/**
	 * True when v2 sorts before v1 by x, or by y when x ties. equals and hashCode then read the
	 * ends swapped, so (1,0)->(0,0) is treated as (0,0)->(1,0).
	 */
	private boolean wasFlipped;

	Edge(final Vertex v1, final Vertex v2) {
		this.v1 = v1;
		this.v1.edges.add(this);

		this.v2 = v2;
		this.v2.edges.add(this);

		flip();
	}

	public Edge(final Vertex v) {
		this.v1 = v;
	}

	private void flip() {
		if (v2.x == v1.x) {
			wasFlipped = v2.y < v1.y;
		} else {
			wasFlipped = v2.x < v1.x;
		}
	}

	/**
	 * Writes the v1->v2 direction turned a quarter turn clockwise and scaled to unit length into
	 * o[0] and o[1]; for example (1,0) gives (0,-1).
	 */
	public void normal(final float[] o) {
		o[0] = v2.y - v1.y;
		o[1] = -(v2.x - v1.x);
		final float l = (float)Math.sqrt(o[0] * o[0] + o[1] * o[1]);
		o[0] /= l;
		o[1] /= l;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (!(o instanceof Edge)) return false;

		final Edge that = (Edge)o;

		final Vertex v1 = wasFlipped ? this.v2 : this.v1;
		final Vertex v2 = wasFlipped ? this.v1 : this.v2;
		final Vertex a1 = that.wasFlipped ? that.v2 : that.v1;
		final Vertex a2 = that.wasFlipped ? that.v1 : that.v2;

		return v1.equals(a1) && v2.equals(a2);
	}

	@Override
	public int hashCode() {
		// Cached on first call; it depends only on the vertex hashes, which come from final rest
		// coordinates.
		if (hashComputed) return hashCode;

		final Vertex v1 = wasFlipped ? this.v2 : this.v1;
		final Vertex v2 = wasFlipped ? this.v1 : this.v2;
		final int h1 = v1.hashCode();
		final int h2 = v2.hashCode();

		hashCode = 1;
		hashCode = 31 * hashCode + (h1 ^ (h1 >>> 16));
		hashCode = 31 * hashCode + (h2 ^ (h2 >>> 16));
		hashCode = 31 * hashCode + (h1 ^ (h2 >>> 16));
		hashCode = 31 * hashCode + (h2 ^ (h1 >>> 16));

		hashComputed = true;
		return hashCode;
	}
}
