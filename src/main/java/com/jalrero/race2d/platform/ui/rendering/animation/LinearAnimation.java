/*
 * Moves in a straight line from point1 toward point2 as t changes, with the angle always zero.
 */
package com.jalrero.race2d.platform.ui.rendering.animation;

import com.jalrero.race2d.core.control.Action;

public class LinearAnimation extends Animation {
    /**
     * This array is reused by every position call, so each call overwrites the array returned by
     * the previous one.
     */
    private float[] result = new float[2];

    private final float[] p1, p2;

    public LinearAnimation(Action action, float[] point1, float[] point2) {
        super(action);
        p1 = point1;
        p2 = point2;
    }

    @Override
    public float[] position(float t) {
        // With points (0,0) and (4,2), t=0.5 gives (2,1); t outside 0..1 is not clamped and moves
        // beyond the endpoints.
        result[0] = p1[0] + (p2[0] - p1[0]) * t;
        result[1] = p1[1] + (p2[1] - p1[1]) * t;
        return result;
    }

    @Override
    public float angle(float t) {
        return 0;
    }
}
