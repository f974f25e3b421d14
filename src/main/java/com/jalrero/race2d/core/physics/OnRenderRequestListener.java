/*
 * Callback the physics thread calls to ask for a frame, once every two steps.
 */
package com.jalrero.race2d.core.physics;

public interface OnRenderRequestListener {

    void render();

}
