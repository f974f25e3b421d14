/*
 * Enumerates fuel types with lowercase labels that Jackson writes via getName and reads back
 * through fromValue's lookup table.
 */
package com.jalrero.race2d.core.vehicles.datamodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

@JsonFormat
public enum FuelType {
    /**
     * Labels differ from constant names, so fromValue rejects "PETROL" and accepts only "petrol".
     */
    PETROL("petrol"),
    DIESEL("diesel");

    private static final Map<String, FuelType> FUEL_TYPE_MAP = new HashMap<>();
    static {
        for (FuelType t : FuelType.values()) {
            FUEL_TYPE_MAP.put(t.name, t);
        }
    }

    private String name;
    FuelType(String name) {
        this.name = name;
    }

    @JsonValue
    public String getName() {
        return name;
    }

    /**
     * An unknown or null label throws IllegalArgumentException instead of returning null.
     */
    @JsonCreator
    public static FuelType fromValue(String name) {
        FuelType type = FUEL_TYPE_MAP.get(name);
        if (type == null) {
            throw new IllegalArgumentException(
                    String.format("Can't parse Fuel type with name %s", name)
            );
        }
        return type;
    }
}
