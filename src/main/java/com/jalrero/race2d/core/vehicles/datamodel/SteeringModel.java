/*
 * Plain mutable bean pairing a wheel angle with a steering angle; both are zero until set and
 * nothing checks how they relate.
 */
package com.jalrero.race2d.core.vehicles.datamodel;

public class SteeringModel {

    private float wheelAngle;
    private float steeringAngle;

    public float getSteeringAngle() {
        return steeringAngle;
    }

    public void setSteeringAngle(float steeringAngle) {
        this.steeringAngle = steeringAngle;
    }

    public float getWheelAngle() {
        return wheelAngle;
    }

    public void setWheelAngle(float wheelAngle) {
        this.wheelAngle = wheelAngle;
    }
}
