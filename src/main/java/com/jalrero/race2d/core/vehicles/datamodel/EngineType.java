/*
 * Enumerates engine layouts, each carrying the text label Jackson writes via getName. fromValue
 * maps a label back through a table built once from values() and rejects anything else.
 */
package com.jalrero.race2d.core.vehicles.datamodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

@JsonFormat
public enum EngineType {
    /**
     * Four-cylinder inline
     */
    I4("I4"),
    /**
     * Six-cylinder inline
     */
    I6("I6"),
    /**
     * Six-cylinders V-like
     */
    V6("V6"),
    /**
     * Eight-cylinders V-like
     */
    V8("V8"),
    /**
     * Four-cylinders flat
     */
    B4("B4");

    private static final Map<String, EngineType> ENGINE_TYPE_MAP = new HashMap<>();
    static {
        for (EngineType t : EngineType.values()) {
            // The key is the label rather than the constant name; for these five constants the two
            // happen to be the same.
            ENGINE_TYPE_MAP.put(t.name, t);
        }
    }

    private String name;
    EngineType(String name) {
        this.name = name;
    }

    @JsonValue
    public String getName() {
        return name;
    }

    /**
     * Matching is exact, so "i4" or a null label throws IllegalArgumentException instead of
     * returning null.
     */
    @JsonCreator
    public static EngineType fromValue(String name) {
        EngineType type = ENGINE_TYPE_MAP.get(name);
        if (type == null) {
            throw new IllegalArgumentException(
                    String.format("Can't parse Engine type with name %s", name)
            );
        }
        return type;
    }
}
