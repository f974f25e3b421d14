/*
 * Holds two float arrays, rpm and nm, stored and returned by reference with no copy or check that
 * their lengths match.
 */
package com.jalrero.race2d.core.vehicles.datamodel;

public class TorqueGraphModel {
    private float[] rpm;
    private float[] nm;

    public float[] getRpm() {
        return rpm;
    }

    public void setRpm(float[] rpm) {
        this.rpm = rpm;
    }

    public float[] getNm() {
        return nm;
    }

    public void setNm(float[] nm) {
        this.nm = nm;
    }
}
