/*
 * Plain mutable bean holding a brake set's maximum force and disc diameter, with no checks on
 * either.
 */
package com.jalrero.race2d.core.vehicles.datamodel;

public class BrakeModel {

    private float maxForce;
    private float discDiameter;

    public float getMaxForce() {
        return maxForce;
    }

    public void setMaxForce(float maxForce) {
        this.maxForce = maxForce;
    }

    public float getDiscDiameter() {
        return discDiameter;
    }

    public void setDiscDiameter(float discDiameter) {
        this.discDiameter = discDiameter;
    }
}
