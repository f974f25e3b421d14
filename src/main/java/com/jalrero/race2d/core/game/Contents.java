package com.jalrero.race2d.core.game;

/**
 * Types of game content objects that can be distinguished at the application
 * scope. The game holds collections of these content objects.
 *
 */
public enum Contents {

    /**
     * The track, roads, slanted and other features and its textures.
     */
    LEVEL,
    /**
     * The arrangement of starting positions on a level.
     */
    GRID,
    /**
     * The player ready-to-drive vehicle which has all needed for
     * physics-model-computations components: chassis, center of gravity,
     * wheels, brakes, engine, mass, and all loaded textures of its component
     * parts.
     */
    PLAYER_VEHICLE;

    /**
     * Cached once because values() returns a new array on each call; callers share and could
     * modify this array.
     */
    private static Contents[] contents = Contents.values();

    public static Contents[] allContents() {
        return contents;
    }

}
