/*
 * Loads a batch of image files from a subdirectory and returns their texture IDs.
 */
package com.jalrero.race2d.core.game.loader;

public interface TextureLoader {
    int[] loadTextures(String[] filenames, String subDir);
}
