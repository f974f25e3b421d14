/*
 * Reads level metadata and single levels; withModelLoader supplies the shape loader and returns
 * the instance to use from then on.
 */
package com.jalrero.race2d.core.game.loader;

import com.jalrero.race2d.core.level.Level;

import java.util.Map;

public interface LevelLoader {
    String ROOT_DIR = "maps";
    Map<String, Level> loadLevelMetaData();
    Level loadLevel(String fileName);
    LevelLoader withModelLoader(ModelLoader modelLoader);
}
