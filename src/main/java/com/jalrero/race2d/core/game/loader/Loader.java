/*
 * Single entry point for all asset loading: each method hands its argument to one of five injected
 * loaders and returns that loader's result unchanged. The only wiring it adds happens at
 * construction, where the level loader is given the model loader, so levels load their shapes
 * through the same source that loadModelFromMdl uses.
 */
package com.jalrero.race2d.core.game.loader;

import com.jalrero.race2d.core.game.content.fonts.FontLayout;
import com.jalrero.race2d.core.geometry.Shape;
import com.jalrero.race2d.core.level.Level;
import com.jalrero.race2d.core.vehicles.datamodel.CarModel;

import java.util.List;
import java.util.Map;

public class Loader {

    private final ModelLoader modelLoader;
    private final LevelLoader levelLoader;
    private final ContentLoader contentLoader;
    private final TextureLoader textureLoader;
    private final FontLoader fontLoader;

    public Loader(ModelLoader modelLoader, LevelLoader levelLoader,
                  ContentLoader contentLoader, TextureLoader textureLoader,
                  FontLoader fontLoader) {
        this.modelLoader = modelLoader;
        // Stores what withModelLoader returns rather than the argument, so the configured instance
        // is the one used later.
        this.levelLoader = levelLoader.withModelLoader(modelLoader);
        this.contentLoader = contentLoader;
        this.textureLoader = textureLoader;
        this.fontLoader = fontLoader;
    }

    /**
     * Open and read Shape data from the mdl file with the given file name
     *
     * @param filename the name of mdl file to load
     * @return Shape model
     */
    public Shape loadModelFromMdl(String filename) {
        return modelLoader.loadFromMdl(filename);
    }

    public Map<String, Level> loadLevelMetaData() {
        return levelLoader.loadLevelMetaData();
    }

    public Level loadLevel(String levelName) {
        return levelLoader.loadLevel(levelName);
    }

    public List<CarModel> loadVehicleModels() {
        return contentLoader.loadVehicleModels();
    }

    /**
     * Fonts reads the result by position, pairing each ID with the file name at the same index.
     */
    public int[] loadTextures(String[] filenames, String subDir) {
        return textureLoader.loadTextures(filenames, subDir);
    }

    public FontLayout loadFontLayout(String fileName) {
        return fontLoader.loadLayout(fileName);
    }
}
