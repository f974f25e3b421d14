/*
 * Defines where each on-screen control sits and how touches on it become action values. Each
 * constant holds a rectangle whose bottom is below its top, a HUD type and the Action it drives.
 * Sliders map a touch to a 0..1 value along their axis; buttons are only hit-tested.
 */
package com.jalrero.race2d.platform.ui.rendering;

import android.graphics.RectF;

import com.jalrero.race2d.core.control.Action;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public enum HudLayout {

    STEERING(  5.f,45.f, 0.f, 10.f, false, HudType.CONTROL_HORIZONTAL_SLIDER, Action.STEERING),

    SPEED_DECREASE( 78.f, 90.f, 0.f, 12.f, true, HudType.CONTROL_BUTTON_SINGLE_CLICK, Action.SPEED_DECREASE),
    SPEED_INCREASE( 78.f, 90.f,12.f, 24.f, true, HudType.CONTROL_BUTTON_SINGLE_CLICK, Action.SPEED_INCREASE),

    ACCELERATOR( 90.f, 100.f, 5.f, 60.f, false, HudType.CONTROL_VERTICAL_SLIDER, Action.ACCELERATE),

    BRAKE( 66.f, 78.f, 0.f, 12.f, true, HudType.CONTROL_BUTTON_LONG_PRESS, Action.BRAKE),
    HAND_BRAKE( 66.f, 78.f, 12.f, 24.f, true, HudType.CONTROL_BUTTON_LONG_PRESS, Action.HAND_BRAKE);


    private static final HudLayout[] VALUES = values();

    /**
     * Every HudType gets a list, possibly empty, so a lookup by any type finds a list. Layouts are
     * added in declaration order.
     */
    private static final Map<HudType, List<HudLayout>> VALUES_BY_TYPE = new HashMap<>();

    static {
        for(HudType hudType : HudType.getValues()) {
            VALUES_BY_TYPE.put(hudType, new LinkedList<>());
        }

        for(HudLayout layout : VALUES) {
            VALUES_BY_TYPE.get(layout.hudType).add(layout);
        }
    }

    private final float left;
    private final float right;
    private final float bottom;
    private final float top;

    private final boolean fixedRatio;
    private final HudType hudType;
    private final Action action;


    HudLayout(float left, float right, float bottom, float top, boolean fixedRatio, HudType hudType, Action action) {
        this.left = left;
        this.right = right;
        this.bottom = bottom;
        this.top = top;
        this.fixedRatio = fixedRatio;

        this.hudType = hudType;
        this.action = action;
    }


    public static HudLayout[] getValues() {
        return VALUES;
    }

    public boolean hasFixedAspectRatio() {
        return fixedRatio;
    }

    public HudType getHudType() {
        return hudType;
    }

    public Action action() {
        return action;
    }

    /**
     * RectF's top argument receives the larger y value here, because these layouts treat y as
     * growing upward.
     */
    public RectF boundary() {
        return new RectF(left, top, right, bottom);
    }

    /**
     * Strict comparisons leave the edges out, so a touch exactly on a border hits neither
     * neighbouring control, for example SPEED_DECREASE and SPEED_INCREASE at y = 12.
     */
    public boolean contains(float x, float y) {
        return (x > left && x < right) && (y > bottom && y < top);
    }

    public boolean isButton() {
        return hudType == HudType.CONTROL_BUTTON_SINGLE_CLICK || hudType == HudType.CONTROL_BUTTON_LONG_PRESS;
    }

    public boolean isSlider() {
        return hudType == HudType.CONTROL_HORIZONTAL_SLIDER || hudType == HudType.CONTROL_VERTICAL_SLIDER;
    }

    /**
     * For STEERING, x = 25 gives (25 - 5) / 40 = 0.5. For ACCELERATOR, y = 32.5 gives (32.5 - 5) /
     * 55 = 0.5. Buttons always give 0.
     */
    public float ratio(float x, float y) {
        float actionValue = 0.f;

        if(hudType == HudType.CONTROL_HORIZONTAL_SLIDER) {
            actionValue = (x - left) / (right - left);
        }
        else if(hudType == HudType.CONTROL_VERTICAL_SLIDER) {
            actionValue = (y - bottom) / (top - bottom);
        }

        // Clamping keeps a finger dragged past the end of a slider at 0 or 1.
        if (actionValue < 0.f)
            actionValue = 0.f;
        else if (actionValue > 1.f)
            actionValue = 1.f;

        return actionValue;
    }

}
