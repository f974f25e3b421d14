/*
 * Holds one process-wide map from configuration keys to string values, shared by every caller
 * through static methods, with lookups falling back to each key's default.
 */
package com.jalrero.race2d.platform.config;

import java.util.HashMap;
import java.util.Map;

public class GameConfig {

    private static Map<ConfigParam, String> params = new HashMap<>();

    private GameConfig() {
        // Nothing to do
    }

    public static void put(ConfigParam param, String paramValue) {
        // Null keys or values are ignored, so once a value is stored it cannot be cleared back to
        // the default.
        if (param != null && paramValue != null) {
            params.put(param, paramValue);
        }
    }

    public static String get(ConfigParam param) {
        final String value = params.get(param);
        return (value == null) ? param.defaultValue() : value;
    }

}
