/*
 * Holds one heads-up display element: its color, z layer, texture, shape and optional animation.
 * For animated elements it turns the value of the bound control action into a position and angle.
 */
package com.jalrero.race2d.platform.ui.rendering;

import com.jalrero.race2d.core.control.Action;
import com.jalrero.race2d.core.geometry.Shape;
import com.jalrero.race2d.core.model.Position;
import com.jalrero.race2d.platform.ui.rendering.animation.Animation;

class HudDrawable {
    private final int color;
    private final float zLayer;

    private final HudTextures texture;
    private final Shape shape;
    private final Animation animation;

    private Position position;


    HudDrawable(int color, float zLayer, HudTextures texture, Shape shape, Animation animation) {
        this.color = color;
        this.zLayer = zLayer;
        this.texture = texture;
        this.shape = shape;
        this.animation = animation;

        // A reusable Position is allocated only for animated elements. computeAnimation relies on
        // it existing when animation is non-null.
        if(animation != null) {
            position = new Position();
        }
    }

    int color() {
        return color;
    }

    float zLayer() {
        return zLayer;
    }

    int getTextureId() {
        return texture.getTextureId();
    }

    Shape shape() {
        return shape;
    }

    boolean isAnimated() {
        return animation != null;
    }

    /**
     * Returns null for static elements, which have no action to read.
     */
    Action action() {
        return animation != null ? animation.getAction() : null;
    }

    /**
     * Static elements get a new zero Position on each call. Animated ones get the same shared
     * instance overwritten in place, so callers must use it before the next call.
     */
    Position computeAnimation(float actionValue) {
        if (animation == null) {
            return new Position();
        }
        else {
            float[] animationPosition = animation.position(actionValue);
            position.x = animationPosition[0];
            position.y = animationPosition[1];
            position.alpha = animation.angle(actionValue);
            return position;
        }
    }

    /**
     * Frees the shape's GPU buffers. The texture is not released here.
     */
    void releaseBufferObjects() {
        shape.releaseBufferObjects();
    }
}
