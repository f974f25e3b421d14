/*
 * One vehicle axle: it owns left and right Wheels cloned from one template, and an optional
 * Differential that makes it a driven axle. It also holds the geometry, phi and turningRadius,
 * from its hubs to the center of mass. Chassis sets that distance and the static load.
 */
package com.jalrero.race2d.core.model.vehicle;

public class Axle {
    final float length;
    final boolean isDriving;
    final float springRatePerWheel;
    float load;

    float distanceToCenterOfMass;
    float turningRadius;
    float phi;

    Axle(float length, boolean isDriving, float springRatePerWheel) {
        this.length = length;
        this.isDriving = isDriving;
        this.springRatePerWheel = springRatePerWheel;
    }

    void setChassis(Chassis chassis) {
        this.chassis = chassis;
    }

    Wheel leftWheel;
    Wheel rightWheel;
    Differential differential;

    /**
     * Each side gets its own clone, so wheel state is never shared; brakes must be set after this,
     * since setBrakes uses both wheels.
     */
    void setWheels(Wheel wheel) {
        leftWheel = wheel.cloneData();
        leftWheel.setAxle(this);
        leftWheel.initGraphics();

        rightWheel = wheel.cloneData();
        rightWheel.setAxle(this);
        rightWheel.initGraphics();
    }

    void setBrakes(Brake brake) {
        leftWheel.setBrake(brake.clone());
        rightWheel.setBrake(brake.clone());
    }

    void setDifferential(float ratio1, float ratio2) {
        differential = new Differential(ratio1, ratio2);
    }

    void pushBrakes(float brakeForce, float handBrake) {
        leftWheel.pushBrake(brakeForce, handBrake);
        rightWheel.pushBrake(brakeForce, handBrake);
    }

    /**
     * phi is the hub's angle off the long axis and turningRadius equals sqrt(distance² +
     * (length/2)²): length 1.6 and distance 1.2 give phi ≈ 0.588 rad and R ≈ 1.442.
     */
    void setDistanceToVehicleCenterOfMass(float distance) {
        distanceToCenterOfMass = distance;
        phi = (float) Math.atan2(length / 2f, distance);
        turningRadius = (float) (distance / Math.cos(phi));
    }

    private Chassis chassis;

    float averageOmega(){
        return 0.5f * (leftWheel.omega + rightWheel.omega);
    }
}
