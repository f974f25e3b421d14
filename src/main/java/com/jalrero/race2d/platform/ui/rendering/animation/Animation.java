/*
 * Pairs an Action, fixed at construction, with subclass-defined functions that map a parameter t
 * to an angle and a position.
 */
package com.jalrero.race2d.platform.ui.rendering.animation;

import com.jalrero.race2d.core.control.Action;

public abstract class Animation {
    private final Action action;

    Animation(Action action) {
        this.action = action;
    }

    public Action getAction() {
        return action;
    }

    public abstract float angle(float t);
    public abstract float[] position(float t);
}
