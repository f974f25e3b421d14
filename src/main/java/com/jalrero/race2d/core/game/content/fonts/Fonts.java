/*
 * Loads every Font once: first all textures in one batch call, then each layout, which is tagged
 * with the texture ID at the same array index and keyed by its Font. loadFonts must run before
 * getFontLayout, because the map is null until then.
 */
package com.jalrero.race2d.core.game.content.fonts;

import com.jalrero.race2d.core.game.loader.FontLoader;
import com.jalrero.race2d.core.game.loader.Loader;

import java.util.LinkedHashMap;
import java.util.Map;

public class Fonts {

    private Map<Font, FontLayout> layouts;
    private Loader loader;

    public Fonts(Loader loader) {
        this.loader = loader;
    }

    public int[] loadFonts() {
        // Each call rebuilds the map from scratch and loads the textures again.
        layouts = new LinkedHashMap<>();
        Font[] values = Font.getValues();
        String[] fontTextures = new String[values.length];
        int k = 0;
        for (Font f : values) {
            fontTextures[k++] = f.getTextureFileName();
        }
        // textures[i] is paired with values[i], so the IDs must come back in the same order as the
        // names passed in.
        int[] textures = loader.loadTextures(fontTextures, FontLoader.ROOT_DIR);
        for (int i = 0; i < values.length; i++) {
            FontLayout layout = loader.loadFontLayout(values[i].getLayoutFileName());
            layout.setTextureId(textures[i]);
            layouts.put(values[i], layout);
        }
        return textures;
    }

    public FontLayout getFontLayout(Font font) {
        return layouts.get(font);
    }
}
