/*
 * A holder for one wheel's size, mass, rotational inertia and two friction values. It has a getter
 * and setter for each and no checks, so any value never set stays 0f.
 */
package com.jalrero.race2d.core.vehicles.datamodel;

/**
 * One wheel template; CarModel holds one for the front and one for the rear axle.
 */
public class WheelModel {

    private float diameter;
    private float width;

    private float mass;
    private float inertia;

    /**
     * Both friction values are stored exactly as given; nothing here ties one to the other.
     */
    private float frictionStatic;
    private float frictionDynamic;

    public float getDiameter() {
        return diameter;
    }

    public void setDiameter(float diameter) {
        this.diameter = diameter;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getMass() {
        return mass;
    }

    public void setMass(float mass) {
        this.mass = mass;
    }

    public float getInertia() {
        return inertia;
    }

    public void setInertia(float inertia) {
        this.inertia = inertia;
    }

    public float getFrictionStatic() {
        return frictionStatic;
    }

    public void setFrictionStatic(float frictionStatic) {
        this.frictionStatic = frictionStatic;
    }

    public float getFrictionDynamic() {
        return frictionDynamic;
    }

    public void setFrictionDynamic(float frictionDynamic) {
        this.frictionDynamic = frictionDynamic;
    }
}
