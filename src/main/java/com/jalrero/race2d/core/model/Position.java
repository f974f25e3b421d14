/*
 * Kinematic state of one body: centroid, velocity, previous velocity, heading and angular speed.
 */
package com.jalrero.race2d.core.model;

public class Position {
    public float x; // General position is a position of object's centroid in global coordinates.
    public float y;
    public float vx;
    public float vy;

    public float vx_1, vy_1;

    public float alpha;
    public float omega;

    public Position() {

    }

    public Position(float x, float y, float alpha) {
        this.x = x;
        this.y = y;
        this.alpha = alpha;
    }

    //in m/s2
    public float accel(float dt) {
        // Change of speed magnitude per second, not a vector: previous (3, 4) and current (6, 8)
        // with dt 0.1 give (10 - 5) / 0.1 = 50; dt must be non-zero.
        float previousMagnitude = (float) Math.sqrt(vx_1 * vx_1 + vy_1 * vy_1);
        float currentMagnitude = (float) Math.sqrt(vx * vx + vy * vy);

        return (currentMagnitude - previousMagnitude) / dt;
    }
}
