/*
 * A mesh point with fixed rest coordinates X and Y, texture coordinates s and t, and mutable
 * current coordinates x and y that transform and translate move. Equality and hashing use a 1E-3
 * tolerance so Shape.Builder can merge coincident points. edges holds the adjacency used while
 * building.
 */
package com.jalrero.race2d.core.geometry;

import com.jalrero.race2d.core.math.Compute;

import java.util.LinkedList;
import java.util.List;

public class Vertex {
	public final float X;
	public final float Y;
	public final float s;
	public final float t;

	public float x;
	public float y;

	private int hashCode;
	private boolean hashComputed;

	List<Edge> edges;

	public Vertex(final float x, final float y) {
		X = x;
		Y = y;
		s = 0.0f;
		t = 0.0f;
		this.x = x;
		this.y = y;
		this.edges = new LinkedList<>();
	}

	public Vertex(final float x, final float y, final float s, final float t) {
		X = x;
		Y = y;
		this.s = s;
		this.t = t;
		this.x = x;
		this.y = y;
		this.edges = new LinkedList<>();
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (!(o instanceof Vertex)) return false;

		final Vertex vertex = (Vertex)o;

		return Compute.distance(this, vertex) < 1E-3f;
	}

	@Override
	public int hashCode() {
		if (hashComputed) return hashCode;

		// Rounds to three decimals before hashing, so 0.12345 becomes 0.123. X and Y are final, so
		// the cached value stays valid after moves.
		final float rx = Math.round(X * 1000) / 1000.0f;
		final float ry = Math.round(Y * 1000) / 1000.0f;
		final int ix = Float.floatToIntBits(rx);
		final int iy = Float.floatToIntBits(ry);

		hashCode = 1;
		hashCode = 31 * hashCode + (ix ^ (ix >>> 16));
		hashCode = 31 * hashCode + (iy ^ (iy >>> 16));
		hashCode = 31 * hashCode + (ix ^ (iy >>> 16));
		hashCode = 31 * hashCode + (iy ^ (ix >>> 16));

		hashComputed = true;

		return hashCode;
	}

	/**
	 * Rotation is recomputed from X and Y, overwriting any earlier translate, and then the offset
	 * is added. (1,0) at angle pi/2 with offset (2,3) ends near (2,4).
	 */
	void transform(final float dX, final float dY, final float dA) {
		rotate(dA);
		translate(dX, dY);
	}

	void translate(final float dX, final float dY) {
		x += dX;
		y += dY;
	}

	private void rotate(final float angle) {
		x = (float)(Math.cos(angle) * X - Math.sin(angle) * Y);
		y = (float)(Math.sin(angle) * X + Math.cos(angle) * Y);
	}
}
