/*
 * Lists the configuration keys; each key carries the string returned when nothing is stored for
 * it, which for camera mode is the tied-to-vehicle mode's name.
 */
package com.jalrero.race2d.platform.config;

import com.jalrero.race2d.platform.ui.rendering.CameraMode;

public enum ConfigParam {

    CAMERA_MODE(CameraMode.TIED_TO_VEHICLE.getName());

    private String defaultValue;

    ConfigParam(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String defaultValue() {
        return defaultValue;
    }

}
