package com.jalrero.race2d.core.vehicles.datamodel;

/**
 * Two reduction stages of a differential; the model multiplies them into one ratio.
 */
public class DifferentialModel {

    private float ratio1;
    private float ratio2;

    public float getRatio1() {
        return ratio1;
    }

    public void setRatio1(float ratio1) {
        this.ratio1 = ratio1;
    }

    public float getRatio2() {
        return ratio2;
    }

    public void setRatio2(float ratio2) {
        this.ratio2 = ratio2;
    }
}
