/*
 * Combined reduction of two stages: ratio12 = ratio1 × ratio2, so 3.0 and 1.2 give 3.6.
 */
package com.jalrero.race2d.core.model.vehicle;

public class Differential {
    final float ratio1;
    final float ratio2;
    final float ratio12;

    public Differential(float ratio1, float ratio2) {
        this.ratio1 = ratio1;
        this.ratio2 = ratio2;
        this.ratio12 = ratio1 * ratio2;
    }
}
