/*
 * Base for every simulated and drawable body: it holds a Shape, a Position and a Load accumulator,
 * plus mass and in-plane inertia set fluently before use. Subclasses supply computeLoad, which
 * fills load, and getId. Every GlDrawable buffer and id call is passed to the shape, while
 * position and layer id live here, so drawing and physics read the same Position object. transform
 * pushes the current or a given position into the shape.
 */
package com.jalrero.race2d.core.model;

import com.jalrero.race2d.core.geometry.Shape;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public abstract class Entity implements GlDrawable {

    /**
     * Fixed at construction; Solid and Static both pass true.
     */
    public final boolean isStatic;
    /**
     * Force and torque accumulator that computeLoad fills; a new Load starts at zero.
     */
    public Load load;

    private Position position;
    private final Shape shape;
    private float mass;
    private float Irho;
    private int layerId;

    public Entity(Shape shape, boolean isStatic) {
        this.shape = shape;
        this.isStatic = isStatic;
        position = new Position();
        load = new Load();
    }

    public abstract void computeLoad();
    public abstract String getId();

    public Entity inPosition(float x, float y, float alpha) {
        // Replaces the whole Position, so any velocities and angular speed held by the old one are
        // dropped.
        position = new Position(x, y, alpha);
        return this;
    }
    /**
     * Stores the given object itself, so later changes made by its owner move this entity too.
     */
    Entity inPosition(Position position) {
        this.position = position;
        return this;
    }
    public Entity withMass(float mass) {
        this.mass = mass;
        return this;
    }
    public Entity withInPlaneInertia(float inPlaneInertia) {
        this.Irho = inPlaneInertia;
        return this;
    }


    public void setMass(float mass) {
        this.mass = mass;
    }

    public float mass() {
        return mass;
    }

    public void setIrho(float irho) {
        Irho = irho;
    }

    public float Irho() {
        return Irho;
    }

    public Shape shape() {
        return shape;
    }

    public boolean hasConvexTopology() {
        return shape.isConvex();
    }

    public void transform(Position position) {
        shape.transform(position);
    }

    public void transform() {
        shape.transform(position);
    }

    public void setLayerId(int layerId) {
        this.layerId = layerId;
    }

    /**
     * Adds the position offset to the shape's extents: indices 0 and 1 shift by x, 2 and 3 by y.
     * For extents {-1, 1, -2, 2} at position (10, 5) the result is {9, 11, 3, 7}. The array
     * returned by shape.extents() is changed and returned.
     */
    public float[] extents(){
        float[] shapeExtents = shape.extents();

        shapeExtents[0] += position.x;
        shapeExtents[1] += position.x;
        shapeExtents[2] += position.y;
        shapeExtents[3] += position.y;

        return shapeExtents;
    }

    public float generalSize() {
        return shape.generalSize();
    }

    public void setGeneralSize(float genSize) {
        shape.setGeneralSize(genSize);
    }

    //region GlDrawable
    @Override
    public FloatBuffer getVertexBuffer() {
        return shape.getVertexBuffer();
    }

    @Override
    public ByteBuffer getIndexBuffer() {
        return shape.getIndexBufferAsIs();
    }

    @Override
    public int getVaoId() {
        return shape.getVaoId();
    }

    @Override
    public void setVaoId(int id) {
        shape.setVaoId(id);
    }

    @Override
    public int getVertexBufferId() {
        return shape.getVertexBufferId();
    }

    @Override
    public void setVertexBufferId(int id) {
        shape.setVertexBufferId(id);
    }

    @Override
    public int getIndexBufferId() {
        return shape.getIndexBufferId();
    }

    @Override
    public void setIndexBufferId(int id) {
        shape.setIndexBufferId(id);
    }

    @Override
    public int numElements() {
        return shape.numElements();
    }

    @Override
    public Position position() {
        return position;
    }

    @Override
    public int getTextureIndex() {
        return shape.getTextureIndex();
    }

    @Override
    public int getLayerId() {
        return layerId;
    }

    @Override
    public void releaseBufferObjects() {
        shape.releaseBufferObjects();
    }
    //endregion
}
