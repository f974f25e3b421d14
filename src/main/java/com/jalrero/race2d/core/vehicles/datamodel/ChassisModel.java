/*
 * Mutable bean gathering a chassis's height, wheelbase, relative mass-centre position and vertical
 * gravity with separate front and rear axle, brake and differential models plus one steering
 * model. Setters store nested objects by reference, so later changes made through a returned axle
 * or brake object show up in this chassis too. Nested fields stay null and floats stay zero until
 * set, so code reading a partly filled chassis must check for null.
 */
package com.jalrero.race2d.core.vehicles.datamodel;

public class ChassisModel {

    private float height;

    private float wheelBase;

    private float relativeMassCenterPosition;

    private float gravityY;

    /**
     * Front and rear get independent objects; setting one never fills the other, even when both
     * describe identical parts.
     */
    private AxleModel frontAxle;
    private AxleModel rearAxle;

    private BrakeModel frontBrakes;
    private BrakeModel rearBrakes;

    /**
     * Front and rear differentials are held separately, so either end may be left null while the
     * other is set.
     */
    private DifferentialModel frontDifferential;

    private DifferentialModel rearDifferential;

    /**
     * A single steering model serves the whole chassis, unlike the paired per-axle models above.
     */
    private SteeringModel steering;

    public float getWheelBase() {
        return wheelBase;
    }

    public void setWheelBase(float wheelBase) {
        this.wheelBase = wheelBase;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getRelativeMassCenterPosition() {
        return relativeMassCenterPosition;
    }

    public void setRelativeMassCenterPosition(float relativeMassCenterPosition) {
        this.relativeMassCenterPosition = relativeMassCenterPosition;
    }

    public float getGravityY() {
        return gravityY;
    }

    public void setGravityY(float gravityY) {
        this.gravityY = gravityY;
    }

    public AxleModel getFrontAxle() {
        return frontAxle;
    }

    public void setFrontAxle(AxleModel frontAxle) {
        this.frontAxle = frontAxle;
    }

    public AxleModel getRearAxle() {
        return rearAxle;
    }

    public void setRearAxle(AxleModel rearAxle) {
        this.rearAxle = rearAxle;
    }

    public BrakeModel getFrontBrakes() {
        return frontBrakes;
    }

    public void setFrontBrakes(BrakeModel frontBrakes) {
        this.frontBrakes = frontBrakes;
    }

    public BrakeModel getRearBrakes() {
        return rearBrakes;
    }

    public void setRearBrakes(BrakeModel rearBrakes) {
        this.rearBrakes = rearBrakes;
    }

    public DifferentialModel getFrontDifferential() {
        return frontDifferential;
    }

    public void setFrontDifferential(DifferentialModel frontDifferential) {
        this.frontDifferential = frontDifferential;
    }

    public DifferentialModel getRearDifferential() {
        return rearDifferential;
    }

    public void setRearDifferential(DifferentialModel rearDifferential) {
        this.rearDifferential = rearDifferential;
    }

    public SteeringModel getSteering() {
        return steering;
    }

    public void setSteering(SteeringModel steering) {
        this.steering = steering;
    }
}
