package com.jalrero.race2d.core.vehicles.datamodel;

/**
 * Gearbox data; ratios[0] is the reverse ratio (negative), the rest are the forward speeds.
 */
public class GearBoxModel {

    private GearboxType gearboxType;

    private int numSpeeds;

    private float[] ratios;

    public GearboxType getGearboxType() {
        return gearboxType;
    }

    public void setGearboxType(GearboxType gearboxType) {
        this.gearboxType = gearboxType;
    }

    public int getNumSpeeds() {
        return numSpeeds;
    }

    public void setNumSpeeds(int numSpeeds) {
        this.numSpeeds = numSpeeds;
    }

    public float[] getRatios() {
        return ratios;
    }

    public void setRatios(float[] ratios) {
        this.ratios = ratios;
    }
}
