/*
 * Lists the camera modes with a display name and a description, and maps display names back to
 * modes. The lookup map is filled in declaration order, so getValues and getModeNames return
 * arrays in that order, matched index by index.
 */
package com.jalrero.race2d.platform.ui.rendering;

import java.util.LinkedHashMap;
import java.util.Map;

public enum CameraMode {

    TIED_TO_VEHICLE("Tied to vehicle", "Camera is moving and rotating together with the vehicle"),
    FOLLOWING_VEHICLE("Following vehicle", "Camera is just following the vehicle");


    /**
     * LinkedHashMap keeps declaration order, and keys are the display names, not the constant
     * names.
     */
    private static final Map<String, CameraMode> CAMERA_MODES = new LinkedHashMap<>();

    static{
        for(CameraMode mode : values()){
            CAMERA_MODES.put(mode.name, mode);
        }
    }

    private String name;
    private String description;


    CameraMode(String name, String description){
        this.name = name;
        this.description = description;
    }

    public String getName(){
        return name;
    }

    public String getDescription(){
        return description;
    }



    public static CameraMode[] getValues(){
        return CAMERA_MODES.values().toArray(new CameraMode[0]);
    }

    public static String[] getModeNames(){
        return CAMERA_MODES.keySet().toArray(new String[0]);
    }

    /**
     * The lookup uses the display name, for example "Following vehicle". Any unknown name,
     * including null, throws IllegalArgumentException.
     */
    public static CameraMode fromValue(String name){
        final CameraMode mode = CAMERA_MODES.get(name);
        if(mode == null){
            throw new IllegalArgumentException(String.format("Can't parse camera mode with name %s", name));
        }
        return mode;
    }
}
