/*
 * Plain mutable bean for one axle: length, whether it drives, and a per-wheel spring rate.
 */
package com.jalrero.race2d.core.vehicles.datamodel;

public class AxleModel {

    private float length;

    private boolean isDriving;

    private float springRatePerWheel;

    public float getLength() {
        return length;
    }

    public void setLength(float length) {
        this.length = length;
    }

    /**
     * Named getIsDriving so bean mappers pair it with setIsDriving under the property isDriving.
     */
    public boolean getIsDriving() {
        return isDriving;
    }

    public void setIsDriving(boolean driving) {
        isDriving = driving;
    }

    public float getSpringRatePerWheel() {
        return springRatePerWheel;
    }

    public void setSpringRatePerWheel(float springRatePerWheel) {
        this.springRatePerWheel = springRatePerWheel;
    }
}
