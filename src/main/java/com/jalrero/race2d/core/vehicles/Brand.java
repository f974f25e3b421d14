/*
 * Maps car brands to display names, which Jackson writes via getName and reads back through
 * fromName's table, built once from values().
 */
package com.jalrero.race2d.core.vehicles;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

public enum Brand {
    BMW("BMW"),
    NISSAN("Nissan");

    private static final Map<String, Brand> BRAND_MAP = new HashMap<>();
    static {
        for (Brand brand : Brand.values()) {
            BRAND_MAP.put(brand.name, brand);
        }
    }

    private String name;
    Brand(String name) {
        this.name = name;
    }

    @JsonValue
    public String getName() {
        return name;
    }

    /**
     * Lookup is exact and case-sensitive, so an unknown or null name throws
     * IllegalArgumentException instead of returning null.
     */
    @JsonCreator
    public static Brand fromName(String name) {
        Brand brand = BRAND_MAP.get(name);
        if (brand == null) {
            throw new IllegalArgumentException(
                    String.format("Can't parse brand with name %s", name)
            );
        }
        return brand;
    }
}
