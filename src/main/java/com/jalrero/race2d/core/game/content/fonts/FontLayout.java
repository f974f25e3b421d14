/*
 * Holds one loaded bitmap font: a map from each character to its texture coordinates, the shared
 * glyph height, and the texture ID that Fonts assigns after the texture is loaded.
 */
package com.jalrero.race2d.core.game.content.fonts;

import java.util.HashMap;
import java.util.Map;

/**
 * The FontLayout bitmap font class
 */
public class FontLayout {

    private float charHeight;
    /**
     * TextEvent reads index 0 and 1 of an entry as the glyph's texture s and t, and index 2 of the
     * entry for '1' as the glyph aspect ratio; appendCharacter replaces any earlier entry for the
     * same character.
     */
    private Map<Character, float[]> texCoords = new HashMap<>();
    /**
     * Stays -1 until Fonts calls setTextureId.
     */
    private int textureId = -1;

    void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public int getTextureId() {
        return textureId;
    }

    public Map<Character, float[]> getTexCoords() {
        return texCoords;
    }

    public void setCharHeight(float charHeight) {
        this.charHeight = charHeight;
    }

    public void appendCharacter(char ch, float[] texCoords) {
        this.texCoords.put(ch, texCoords);
    }

    public float getCharHeight() {
        return charHeight;
    }
}
