/*
 * Per-wheel brake state, a normalized pedal amount and a handbrake flag, turned into torque as
 * fraction × maxForce × discDiameter.
 */
package com.jalrero.race2d.core.model.vehicle;

public class Brake implements Cloneable{

    private boolean onHandBrake;
    private float curForceNormalized;

    private final float maxForce;
    private final float discDiameter;

    public Brake(float maxForce, float discDiameter) {
        this.maxForce = maxForce;
        this.discDiameter = discDiameter;
    }

    //region Cloneable
    @Override
    protected Brake clone() {
        // Object.clone copies every field, so each wheel gets its own pedal state.
        try {
            return (Brake)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e.getCause());
        }
    }
    //endregion

    float torque(){
        // The handbrake overrides the pedal with full force.
        float f = onHandBrake ? 1f : curForceNormalized;

        return f * maxForce * discDiameter;
    }

    boolean onPush(){
        return curForceNormalized > 0f;
    }

    boolean onHandBrake(){
        return onHandBrake;
    }

    void pushBrake(float amount, float handBrakeSignal) {
        curForceNormalized = amount;
        // Engaged only for a signal of exactly 1.0; 0.99 leaves it off.
        onHandBrake = Float.compare(handBrakeSignal, 1f) == 0;
    }
}
