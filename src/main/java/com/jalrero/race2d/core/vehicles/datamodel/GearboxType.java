/*
 * Enumerates gearbox types with lowercase labels that Jackson writes via getName and reads back
 * through fromValue's lookup table.
 */
package com.jalrero.race2d.core.vehicles.datamodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

@JsonFormat
public enum GearboxType {
    /**
     * Labels differ from constant names, so fromValue rejects "AUTO" and accepts only "auto".
     */
    MANUAL("manual"),
    AUTO("auto");

    private static final Map<String, GearboxType> GEARBOX_TYPE_MAP = new HashMap<>();

    static {
        for (GearboxType gb : GearboxType.values()) {
            GEARBOX_TYPE_MAP.put(gb.name, gb);
        }
    }

    private String name;

    GearboxType(String name) {
        this.name = name;
    }

    @JsonValue
    public String getName() {
        return name;
    }

    /**
     * Matching is exact; an unknown or null label throws IllegalArgumentException.
     */
    @JsonCreator
    public static GearboxType fromValue(String name) {
        GearboxType type = GEARBOX_TYPE_MAP.get(name);
        if (type == null) {
            throw new IllegalArgumentException(
                    String.format("Can't parse Gearbox type with name %s", name)
            );
        }
        return type;
    }
}
