/*
 * Lists the kinds of HUD controls; getValues returns a single cached array that all callers share.
 */
package com.jalrero.race2d.platform.ui.rendering;

public enum HudType {

    CONTROL_BUTTON_SINGLE_CLICK,

    CONTROL_BUTTON_LONG_PRESS,

    CONTROL_HORIZONTAL_SLIDER,

    CONTROL_VERTICAL_SLIDER;

    private static final HudType[] VALUES = values();

    public static HudType[] getValues() {
        return VALUES;
    }

}
