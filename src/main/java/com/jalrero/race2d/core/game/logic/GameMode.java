/*
 * Each game mode ties a display name and a description to the Controller class that runs it, and a
 * static map lets menus look modes up by that display name.
 */
package com.jalrero.race2d.core.game.logic;

import java.util.HashMap;
import java.util.Map;

public enum GameMode {
    SINGLE("Single", "Just get to the end as fast as you can (free style)", SinglePlayerController.class);

    private String name;
    private String description;
    private Class<? extends Controller> controllerClass;

    GameMode(String name, String description, Class<? extends Controller> controllerClass) {
        this.name = name;
        this.description = description;
        this.controllerClass = controllerClass;
    }

    /**
     * Filled in the static block below, which runs after the enum constants exist, so values() is
     * already complete there.
     */
    private static final Map<String, GameMode> NAME_TO_MODE = new HashMap<>();

    static {
        for (GameMode gm : values()) {
            NAME_TO_MODE.put(gm.name, gm);
        }
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public static GameMode[] getValues() {
        // Order follows the HashMap, not the declaration order.
        return NAME_TO_MODE.values().toArray(new GameMode[0]);
    }

    public static GameMode fromName(String name) {
        // Returns null for a name that is not in the map.
        return NAME_TO_MODE.get(name);
    }

    public static String[] getGameModeNames() {
        return NAME_TO_MODE.keySet().toArray(new String[0]);
    }

    public Controller loadController() throws Exception {
        // Builds a new controller by reflection on every call, so the class needs an accessible
        // no-argument constructor; any reflection failure reaches the caller.
        return controllerClass.newInstance();
    }
}
