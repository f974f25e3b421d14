/*
 * Builds Level objects from .map files under the asset folder ROOT_DIR, at two depths.
 * loadLevelMetaData lists every file and reads only its metadata, keyed by the file name without
 * its extension. loadLevel reads a single level in full. A full load needs a ModelLoader, which
 * withModelLoader must set first; that method returns this so it can be chained after the
 * constructor. Failures are rethrown as RuntimeException.
 */
package com.jalrero.race2d.platform.loader;

import android.content.Context;
import android.content.res.AssetManager;

import com.jalrero.race2d.core.game.loader.LevelLoader;
import com.jalrero.race2d.core.game.loader.ModelLoader;
import com.jalrero.race2d.core.level.Level;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class AndroidLevelLoader implements LevelLoader {

    private Context context;
    private ModelLoader modelLoader;

    public AndroidLevelLoader(Context context) {
        this.context = context;
    }

    @Override
    public LevelLoader withModelLoader(ModelLoader modelLoader) {
        this.modelLoader = modelLoader;
        return this;
    }

    @Override
    public Map<String, Level> loadLevelMetaData() {
        AssetManager assets = context.getAssets();
        InputStream is;
        String[] files;
        String fileName;
        String levelId;
        Level level;
        try {
            files = assets.list(ROOT_DIR);

            Map<String, Level> levels = new HashMap<>();
            if (files != null) {
                for (String file : files) {
                    // Listed names get ".map" added if they lack it, while the id has every ".map"
                    // removed; for example "track1.map" opens track1.map and gets the id "track1".
                    fileName = file.endsWith(".map") ? file : file + ".map";
                    levelId = file.replace(".map", "");
                    is = assets.open(ROOT_DIR + "/" + fileName);
                    level = new Level().withFileName(levelId).loadMetaData(is);
                    is.close();

                    // A later file that maps to an id already present replaces the earlier entry.
                    levels.put(levelId, level);
                }
            }

            return levels;
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public Level loadLevel(String levelId) {
        // Fails early because the model loader is handed to Level.load below.
        if (modelLoader == null) {
            throw new RuntimeException("Model loader is not defined.");
        }

        // Accepts an id with or without the extension: "track1" and "track1.map" open the same
        // file and give the level the same file name.
        final String fileName = levelId.endsWith(".map") ? levelId : levelId + ".map";

        InputStream is;
        try {
            is = context.getAssets().open(ROOT_DIR + "/" + fileName);

            final Level level = new Level().withFileName(levelId.replace(".map", "")).load(is, modelLoader);

            is.close();

            return level;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
