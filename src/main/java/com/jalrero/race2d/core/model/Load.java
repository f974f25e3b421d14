/*
 * Summed force components and torque for one body; reset zeroes all three.
 */
package com.jalrero.race2d.core.model;

public class Load {
    public float forceX;
    public float forceY;
    public float torque;

    public void reset(){
        forceX = forceY = torque = 0f;
    }
}
