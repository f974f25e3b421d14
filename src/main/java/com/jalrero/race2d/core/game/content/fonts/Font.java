/*
 * Lists the available fonts, each pairing a display name with the file names of its glyph layout
 * and its texture; Fonts walks them in declaration order to load and match both.
 */
package com.jalrero.race2d.core.game.content.fonts;

public enum Font {
    MONOSPACED("Monospaced", "monospaced", "monospaced");

    /**
     * Cached once, so getValues returns this same array on every call instead of the new copy that
     * values() makes.
     */
    private static final Font[] VALUES = Font.values();
    private String name, layoutFileName, textureFileName;

    Font(String name, String layoutFileName, String textureFileName) {
        this.name = name;
        this.layoutFileName = layoutFileName;
        this.textureFileName = textureFileName;
    }

    public String getName() {
        return name;
    }

    public String getLayoutFileName() {
        return layoutFileName;
    }

    public String getTextureFileName() {
        return textureFileName;
    }

    public static Font[] getValues() {
        return VALUES;
    }
}
