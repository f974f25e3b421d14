/*
 * Reads one font's glyph layout from the named file.
 */
package com.jalrero.race2d.core.game.loader;

import com.jalrero.race2d.core.game.content.fonts.FontLayout;

public interface FontLoader {
    String ROOT_DIR = "fonts";
    FontLayout loadLayout(String fileName);
}
