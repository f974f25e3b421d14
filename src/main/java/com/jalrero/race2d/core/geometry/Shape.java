/*
 * Holds a 2D triangle mesh made of shared vertices, a triangle index list and the ordered outer
 * boundary. It also keeps direct buffers that stream vertex data (x, y, s, t) and int indices.
 * Builder creates meshes from triangles added in code or read from an mdl stream: it merges
 * coincident vertices, counts edges to find the outline, and passes the result to the private
 * constructor. Size and convexity are computed once at construction. transform and translate later
 * move current vertex positions while rest positions stay fixed. The vao and buffer ids are only
 * stored here for callers to set and read.
 */
package com.jalrero.race2d.core.geometry;

import com.jalrero.race2d.core.math.Compute;
import com.jalrero.race2d.core.model.Position;
import com.jalrero.race2d.core.utils.BufferUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Shape {

	private final Vertex[] vertices;
	private final int[] indices;
	private final Edge[] boundary;

	private int vaoId;
	private int bufId;
	private int indId;

	private int textureIndex;
	private String textureName;

	private BufferUtil.FloatBufferObject vbo;
	private BufferUtil.ByteBufferObject ibo;

	private float generalSize;
	private boolean isConvex;

	private Shape(
		final Vertex[] vertices,
		final int[] indices,
		final Edge[] boundary,
		final int textureIndex,
		final String textureName,
		final float generalSize
	) {
		this.vertices = vertices;
		this.indices = indices;
		this.boundary = boundary;
		this.textureIndex = textureIndex;
		this.textureName = textureName;
		// A zero size, which is the Builder default, means the bounding-box diagonal is used
		// instead.
		this.generalSize = generalSize == 0 ? computeGeneralSize() : generalSize;

		// Four floats per vertex hold x, y, s and t; the index buffer gets four bytes per int
		// index.
		vbo = BufferUtil.allocateFloat(vertices.length * 4, null);
		ibo = BufferUtil.allocateByte(indices.length * 4, null);

		updateIndexBuffer();

		// Runs last because it needs the vertices and boundary; later transforms do not recompute
		// it.
		computeConvexity();
	}

	public boolean isEmpty() {
		return vertices == null || vertices.length == 0;
	}

	public int size() {
		// Number of triangles, at three indices each.
		return indices.length / 3;
	}

	public Vertex[] vertices() {
		return vertices;
	}

	public Edge[] boundary() {
		return boundary;
	}

	public int getTextureIndex() {
		return textureIndex;
	}

	public void setTextureIndex(final int textureIndex) {
		this.textureIndex = textureIndex;
	}

	public String getTextureName() {
		return textureName;
	}

	public void releaseBufferObjects() {
		BufferUtil.release(vbo);
		BufferUtil.release(ibo);
	}

	/**
	 * Diagonal of the current bounding box; for example, a 3 by 4 box gives 5.
	 */
	private float computeGeneralSize() {
		final float[] e = extents();
		final float w = e[1] - e[0];
		final float h = e[3] - e[2];
		return (float)Math.sqrt(w * w + h * h);
	}

	public float generalSize() {
		return generalSize;
	}

	public void setGeneralSize(final float generalSize) {
		this.generalSize = generalSize;
	}

	/**
	 * Adds to current positions, so repeated calls accumulate, unlike transform, which recomputes
	 * from rest coordinates.
	 */
	public Shape translate(final float dx, final float dy) {
		for (final Vertex v : vertices) {
			v.translate(dx, dy);
		}
		return this;
	}

	/**
	 * Each vertex is rotated about the origin from its rest coordinates and then offset, so the
	 * result depends only on the last position passed.
	 */
	public Shape transform(final Position position) {
		for (final Vertex v : vertices) {
			v.transform(position.x, position.y, position.alpha);
		}
		return this;
	}

	public Shape transform(final float x, final float y, final float alpha) {
		for (final Vertex v : vertices) {
			v.transform(x, y, alpha);
		}
		return this;
	}

	public boolean isConvex() {
		return isConvex;
	}

	/**
	 * Returns {minX, maxX, minY, maxY} from current positions and needs at least one vertex.
	 */
	public float[] extents() {
		float x1 = vertices[0].x, x2 = vertices[0].x;
		float y1 = vertices[0].y, y2 = vertices[0].y;

		for (final Vertex v : vertices) {
			if (v.x < x1) x1 = v.x;
			if (v.x > x2) x2 = v.x;
			if (v.y < y1) y1 = v.y;
			if (v.y > y2) y2 = v.y;
		}

		return new float[] { x1, x2, y1, y2 };
	}

	/**
	 * The shape counts as convex only if, for every boundary edge, its start vertex lies farther
	 * along that edge's normal than the vertex average does. A single failing edge makes the whole
	 * shape non-convex.
	 */
	private void computeConvexity() {
		final float[] cmass = computeCenterOfMass();
		final float[] normal = new float[2];

		isConvex = true;
		for (final Edge edge : boundary) {
			edge.normal(normal);
			isConvex &= Compute.dot(normal, edge.v1) > Compute.dot(normal, cmass);
		}
	}

	/**
	 * A plain average of current vertex positions, not an area-weighted centroid.
	 */
	private float[] computeCenterOfMass() {
		float xSum = 0.0f, ySum = 0.0f;

		for (final Vertex v : vertices) {
			xSum += v.x;
			ySum += v.y;
		}

		return new float[] { xSum / vertices.length, ySum / vertices.length };
	}

	public int getVaoId() {
		return vaoId;
	}

	public void setVaoId(final int vaoId) {
		this.vaoId = vaoId;
	}

	public int getVertexBufferId() {
		return bufId;
	}

	public void setVertexBufferId(final int bufId) {
		this.bufId = bufId;
	}

	public int getIndexBufferId() {
		return indId;
	}

	public void setIndexBufferId(final int indId) {
		this.indId = indId;
	}

	public int numElements() {
		return indices.length;
	}

	/**
	 * Rewrites the buffer from rest coordinates X and Y; the AsIs getter returns whatever was last
	 * written.
	 */
	public FloatBuffer getVertexBuffer() {
		updateVertexBuffer();
		return vbo.buffer;
	}

	public FloatBuffer getVertexBufferAsIs() {
		return vbo.buffer;
	}

	private void updateVertexBuffer() {
		// Rewinding before the writes and flipping after leaves position at 0 and limit at the
		// written length, ready to be read.
		vbo.buffer.position(0);
		for (final Vertex v : vertices) {
			vbo.buffer.put(v.X).put(v.Y).put(v.s).put(v.t);
		}
		vbo.buffer.flip();
	}

	/**
	 * Same layout as getVertexBuffer, but with the transformed positions x and y.
	 */
	public void updateVertexBufferWithCurrentPosition() {
		vbo.buffer.position(0);
		for (final Vertex v : vertices) {
			vbo.buffer.put(v.x).put(v.y).put(v.s).put(v.t);
		}
		vbo.buffer.flip();
	}

	public ByteBuffer getIndexBuffer() {
		updateIndexBuffer();
		return ibo.buffer;
	}

	public ByteBuffer getIndexBufferAsIs() {
		return ibo.buffer;
	}

	private void updateIndexBuffer() {
		ibo.buffer.position(0);
		for (final int i : indices) {
			ibo.buffer.putInt(i);
		}
		ibo.buffer.flip();
	}

	/**
	 * Read errors are wrapped in a RuntimeException, and the stream is closed only on success.
	 */
	public static Shape loadFromMdl(final InputStream is) {
		final DataInputStream dis = new DataInputStream(is);
		try {
			final Shape shape = readModel(dis);
			dis.close();
			return shape;
		} catch (final IOException e) {
			e.printStackTrace();
			throw new RuntimeException("Failed to read model file!", e);
		}
	}


	/**
	 * Expects a MODEL line, then a vertex count followed by x, y, s, t floats for each vertex.
	 * Next come the general size and a triangle count with three int indices per triangle. Last
	 * are one discarded line and the texture name line.
	 */
	private static Shape readModel(final DataInputStream dis) throws IOException {
		if (!dis.readLine().equals("MODEL")) {
			throw new RuntimeException("Error in mdl file: \"MODEL\" header not found.");
		}

		final int vertexCount = dis.readInt();
		final Vertex[] vertices = new Vertex[vertexCount];
		for (int i = 0; i < vertexCount; i++) {
			final float x = dis.readFloat();
			final float y = dis.readFloat();
			final float s = dis.readFloat();
			final float t = dis.readFloat();
			vertices[i] = new Vertex(x, y, s, t);
		}

		final float generalSize = dis.readFloat();

		final int triangleCount = dis.readInt();
		final int[] indices = new int[triangleCount * 3];
		for (int i = 0; i < indices.length; i++) {
			indices[i] = dis.readInt();
		}

		dis.readLine();
		final String textureName = dis.readLine();

		// Triangles go back through the builder, so vertices are merged again and the indices and
		// order may differ from the file; a singular triangle throws.
		final Builder builder = new Builder().withTextureName(textureName).withGeneralSize(generalSize);
		for (int i = 0; i < triangleCount; i++) {
			builder.withPolygon(
				new Tria(
					vertices[indices[i * 3]],
					vertices[indices[i * 3 + 1]],
					vertices[indices[i * 3 + 2]]
				)
			);
		}
		return builder.build();
	}

	public static class Builder {

		private float generalSize;
		private String textureName;
		private int textureIndex;

		private List<Tria> polygons = new LinkedList<>();

		private static class Pair {
			private Vertex vertex;
			private int index;

			private Pair(final Vertex vertex, final int index) {
				this.vertex = vertex;
				this.index = index;
			}
		}

		public Builder withPolygon(final Tria tria) {
			// Rejects triangles whose area is below 1E-5.
			if (tria.area() < 1E-5f) {
				throw new RuntimeException("ERROR: Triangle is singular.");
			}

			polygons.add(tria);
			return this;
		}

		public Builder withRectangle(final float w, final float h) {
			if (w <= 0.0f) throw new RuntimeException("Bad rectangle width in shape builder.");
			if (h <= 0.0f) throw new RuntimeException("Bad rectangle height in shape builder.");

			// Two triangles centred on the origin that share the diagonal, so build merges them
			// into 4 vertices, 6 indices and a 4-edge boundary. t runs from 0 at the bottom to -1
			// at the top.
			polygons.add(new Tria(
					new Vertex(-w / 2, -h / 2, 0.0f, 0.0f),
					new Vertex(w / 2, h / 2, 1.0f, -1.0f),
					new Vertex(-w / 2, h / 2, 0.0f, -1.0f)
			));
			polygons.add(new Tria(
					new Vertex(-w / 2, -h / 2, 0.0f, 0.0f),
					new Vertex(w / 2, -h / 2, 1.0f, 0.0f),
					new Vertex(w / 2, h / 2, 1.0f, -1.0f)
			));
			return this;
		}

		public Builder withTextureIndex(final int textureIndex) {
			this.textureIndex = textureIndex;
			return this;
		}

		public Builder withTextureName(final String textureName) {
			this.textureName = textureName;
			return this;
		}

		public Builder withGeneralSize(final float generalSize) {
			this.generalSize = generalSize;
			return this;
		}

		public Shape build() {
			final Tria[] trias = polygons.toArray(new Tria[0]);

			// Maps each position to its first Vertex and index. Vertex equality tolerates 1E-3, so
			// near-coincident corners collapse to one.
			final Map<Vertex, Pair> retriever = new HashMap<>(trias.length * 3);
			int vertexCount = 0;

			for (final Tria tria : trias) {
				for (int j = 0; j < 3; j++) {
					Pair pair = retriever.get(tria.vertices[j]);
					if (pair == null) {
						pair = new Pair(tria.vertices[j], vertexCount);
						retriever.put(tria.vertices[j], pair);
						++vertexCount;
					}
					// Swapping in the stored instance makes neighbouring triangles share Vertex
					// objects, which edge adjacency and the boundary walk rely on.
					tria.vertices[j] = pair.vertex;
				}
				// Edges are created after merging so that each one registers on the shared
				// vertices.
				tria.initEdges();
			}

			final int[] indices = new int[trias.length * 3];
			for (int i = 0; i < trias.length; i++) {
				indices[i * 3] = retriever.get(trias[i].vertices[0]).index;
				indices[i * 3 + 1] = retriever.get(trias[i].vertices[1]).index;
				indices[i * 3 + 2] = retriever.get(trias[i].vertices[2]).index;
			}

			// Counts triangles per undirected edge: an inner side is seen twice and an outer side
			// once.
			final Map<Edge, Integer> edges = new HashMap<>(trias.length * 3, 1.0f);
			for (int i = 0; i < trias.length; i++) {
				for (final Edge edge : trias[i].edges) {
					Integer cc = edges.get(edge);

					if (cc != null) {
						++cc;
						edges.put(edge, cc);
					} else {
						edges.put(edge, 1);
					}
				}
			}

			Edge edge = null;
			for (final Map.Entry<Edge, Integer> e : edges.entrySet()) {
				if (e.getValue() == 1) {
					edge = e.getKey();
					break;
				}
			}

			// Also thrown when no triangles were added.
			if (edge == null) {
				throw new RuntimeException("No free edge found during processing mesh.");
			}

			final List<Edge> boundary = new LinkedList<>();
			final Edge initEdge = edge;
			boundary.add(edge);
			// Walks the outline starting from the first free edge. At the current edge's end
			// vertex it takes another edge with count 1, and it stops on returning to the start
			// edge.
			edgeSearch: while (true) {
				for (final Edge ce : edge.v2.edges) {
					if (ce == edge) continue;
					final Integer cc = edges.get(ce);
					if (cc == 1) {
						edge = ce;
						if (edge == initEdge) break edgeSearch;
						boundary.add(ce);
						break;
					}
				}
			}

			// Places each unique vertex at its index and drops the adjacency lists, which are only
			// used while building.
			final Vertex[] vertices = new Vertex[vertexCount];
			for (final Map.Entry<Vertex, Pair> e : retriever.entrySet()) {
				final Vertex v = e.getKey();
				vertices[e.getValue().index] = v;
				v.edges.clear();
				v.edges = null;
			}

			return new Shape(vertices, indices, boundary.toArray(new Edge[0]), textureIndex, textureName, generalSize);
		}
	}
}
