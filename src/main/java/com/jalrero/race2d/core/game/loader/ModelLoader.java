/*
 * Reads a Shape from a model file in the mdl format.
 */
package com.jalrero.race2d.core.game.loader;

import com.jalrero.race2d.core.geometry.Shape;

public interface ModelLoader {
    Shape loadFromMdl(String fileName);
}
