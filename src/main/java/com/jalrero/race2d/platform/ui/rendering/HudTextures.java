/*
 * Names each HUD texture file and gives it an integer id equal to its declaration position. The
 * static block fills an insertion-ordered map, so getTextureFileNames returns names in the order
 * whose array positions match getTextureId.
 */
package com.jalrero.race2d.platform.ui.rendering;

import java.util.LinkedHashMap;
import java.util.Map;

public enum HudTextures {

    WHITE_OPAQUE("white"),

    STEERING_POINTER("steering_pointer"),

    SPEED_DECREASE("speed_decrease"),

    SPEED_INCREASE("speed_increase"),

    ACCELERATOR_POINTER("accelerator_pointer"),

    BRAKE_POINTER("brake_pointer"),

    HAND_BRAKE_POINTER("hand_brake_pointer");

    private static final HudTextures[] VALUES = values();

    /**
     * File names must stay distinct: a repeated key would keep its first position but take the
     * later index.
     */
    private static final Map<String, Integer> TEXTURE_INDEX_MAP = new LinkedHashMap<>();

    static {
        int index = 0;
        for (HudTextures textures : VALUES) {
            TEXTURE_INDEX_MAP.put(textures.fileName, index);
            index++;
        }
    }

    private String fileName;

    HudTextures(String fileName) {
        this.fileName = fileName;
    }

    public static HudTextures[] getValues() {
        return VALUES;
    }

    public static String[] getTextureFileNames() {
        return TEXTURE_INDEX_MAP.keySet().toArray(new String[0]);
    }

    public int getTextureId() {
        return TEXTURE_INDEX_MAP.get(fileName);
    }

}
