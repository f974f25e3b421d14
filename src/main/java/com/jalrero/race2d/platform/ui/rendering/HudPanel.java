/*
 * Builds the race screen's heads-up display as a map from each HudLayout region to the drawables
 * shown in it. The constructor stores the scale and screen size and fills the map once. Each init
 * method turns its region's boundary, given in percent of the screen, into pixel positions and
 * shapes, then stores one list under that region's key. Static elements are translated and have
 * their vertex buffer updated at build time. Pointers and indicators keep an untranslated shape
 * and get a LinearAnimation bound to an Action, with their track's start and end points. Callers
 * read the map through content() and free buffers through releaseBufferObjects().
 */
package com.jalrero.race2d.platform.ui.rendering;

import android.graphics.Color;
import android.graphics.RectF;

import com.jalrero.race2d.core.control.Action;
import com.jalrero.race2d.core.geometry.Shape;
import com.jalrero.race2d.core.geometry.Tria;
import com.jalrero.race2d.platform.ui.rendering.animation.LinearAnimation;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class HudPanel {

    /**
     * Used in the shown code only for line thickness, two times scale.
     */
    private final float scale;
    private final float width;
    private final float height;

    /**
     * Created in init() before any control is added; each of the six init methods puts one list
     * under its own distinct key.
     */
    private Map<HudLayout, List<HudDrawable>> hud;

    HudPanel(float scale, float width, float height) {
        this.scale = scale;
        this.width = width;
        this.height = height;
        init();
    }

    private void init() {
        hud = new HashMap<>();
        initSteeringControl();
        initSpeedDecreaseControl();
        initSpeedIncreaseControl();
        initAcceleratorControl();
        initBrakeControl();
        initHandBrakeControl();
    }

    private void initSteeringControl() {
        RectF boundary = HudLayout.STEERING.boundary();
        List<HudDrawable> elements = new LinkedList<>();
        // Boundary values are percentages, so dividing by 200 gives the vertical midpoint: bottom
        // 10 and top 30 on a 1000 px height gives 1000 / 200 * 40 = 200.
        float lineY = height / 200 * (boundary.bottom + boundary.top);
        float lineThickness = scale * 2;
        float lineLeftX = width / 100 * boundary.left;
        float lineRightX = width / 100 * boundary.right;
        Shape lineShape = new Shape
                .Builder()
                .withRectangle(lineRightX - lineLeftX, lineThickness)
                .build();
        // The rectangle is centred on the translate point, so this puts its centre halfway between
        // the ends: left 100 and right 500 gives a length of 400 and a centre x of 300.
        lineShape.translate((lineRightX - lineLeftX) / 2 + lineLeftX, lineY);
        // Refreshes the buffer with the translated position; the animated shapes below skip
        // translation and this call.
        lineShape.updateVertexBufferWithCurrentPosition();
        elements.add(new HudDrawable(Color.WHITE, 8, HudTextures.WHITE_OPAQUE, lineShape, null));
        // Ten percent of the shorter screen side, for example 108 on a 1920 x 1080 screen.
        float maxSize = Math.min(width, height) * 0.1f;
        // Left at the origin; its LinearAnimation receives the line's two endpoints, so the
        // STEERING value sets where it sits along the line.
        Shape pointerShape = new Shape
                .Builder()
                .withRectangle(maxSize, maxSize)
                .build();
        elements.add(new HudDrawable(
                Color.WHITE,
                9,
                HudTextures.STEERING_POINTER,
                pointerShape,
                new LinearAnimation(Action.STEERING,
                        new float[]{lineLeftX, lineY},
                        new float[]{lineRightX, lineY})));
        // Narrow triangle with a base 0.4 * maxSize wide on the origin and its apex maxSize above
        // it, so with maxSize 108 the base runs from -21.6 to 21.6 and the apex is at y 108.
        Shape wheelAngleShape = new Shape
                .Builder()
                .withPolygon(new Tria(
                        -maxSize * 0.2f, 0,
                        maxSize * 0.2f, 0,
                        0, maxSize))
                .build();
        elements.add(new HudDrawable(
                Color.WHITE,
                7,
                HudTextures.WHITE_OPAQUE,
                wheelAngleShape,
                new LinearAnimation(Action.DATA__WHEEL_ANGLE,
                        new float[]{lineLeftX, lineY},
                        new float[]{lineRightX, lineY})));
        hud.put(HudLayout.STEERING, elements);
    }

    private void initSpeedDecreaseControl() {
        List<HudDrawable> elements = new LinkedList<>();
        // Layout converts the percent boundary into a pixel size and centre, keeping the aspect
        // ratio when the region asks for it.
        Layout layout = new Layout(HudLayout.SPEED_DECREASE);
        Shape speedDecreaseShape = new Shape
                .Builder()
                .withRectangle(layout.sizeX, layout.sizeY)
                .build();
        speedDecreaseShape.translate(layout.posX, layout.posY);
        speedDecreaseShape.updateVertexBufferWithCurrentPosition();
        elements.add(new HudDrawable(
                Color.WHITE,
                8,
                HudTextures.SPEED_DECREASE,
                speedDecreaseShape,
                null));
        hud.put(HudLayout.SPEED_DECREASE, elements);
    }

    private void initSpeedIncreaseControl() {
        List<HudDrawable> elements = new LinkedList<>();
        Layout layout = new Layout(HudLayout.SPEED_INCREASE);
        Shape speedIncreaseShape = new Shape
                .Builder()
                .withRectangle(layout.sizeX, layout.sizeY)
                .build();
        speedIncreaseShape.translate(layout.posX, layout.posY);
        speedIncreaseShape.updateVertexBufferWithCurrentPosition();
        elements.add(new HudDrawable(
                Color.WHITE,
                8,
                HudTextures.SPEED_INCREASE,
                speedIncreaseShape,
                null));
        hud.put(HudLayout.SPEED_INCREASE, elements);
    }

    private void initAcceleratorControl() {
        RectF boundary = HudLayout.ACCELERATOR.boundary();
        List<HudDrawable> elements = new LinkedList<>();
        // Horizontal midpoint of the boundary in pixels, by the same percent arithmetic as the
        // steering line.
        float lineX = width / 200 * (boundary.left + boundary.right);
        float lineThickness = scale * 2;
        float lineBottomY = boundary.bottom / 100 * height;
        float lineTopY = boundary.top / 100 * height;
        // The height is lineTopY - lineBottomY, which is positive only while the boundary's top
        // exceeds its bottom.
        Shape lineShape = new Shape
                .Builder()
                .withRectangle(lineThickness, lineTopY - lineBottomY)
                .build();
        lineShape.translate(lineX, (lineTopY - lineBottomY) / 2 + lineBottomY);
        lineShape.updateVertexBufferWithCurrentPosition();
        elements.add(new HudDrawable(Color.WHITE, 8, HudTextures.WHITE_OPAQUE, lineShape, null));
        float maxSize = Math.min(width, height) * 0.1f;
        Shape pointerShape = new Shape
                .Builder()
                .withRectangle(maxSize, maxSize)
                .build();
        // The ACCELERATE animation runs along the vertical track, from the bottom end to the top
        // end.
        elements.add(new HudDrawable(
                Color.WHITE,
                9,
                HudTextures.ACCELERATOR_POINTER,
                pointerShape,
                new LinearAnimation(Action.ACCELERATE,
                        new float[]{lineX, lineBottomY},
                        new float[]{lineX, lineTopY})));
        // Triangle with a vertical base 0.4 * maxSize tall on the origin and its apex maxSize to
        // the left, so it points away from the track.
        Shape engineRpmShape = new Shape
                .Builder()
                .withPolygon(new Tria(
                        0, -maxSize * 0.2f,
                        0, maxSize * 0.2f,
                        -maxSize, 0))
                .build();
        elements.add(new HudDrawable(
                Color.CYAN,
                7,
                HudTextures.WHITE_OPAQUE,
                engineRpmShape,
                new LinearAnimation(Action.DATA__ENGINE_RPM,
                        new float[]{lineX, lineBottomY},
                        new float[]{lineX, lineTopY})));
        hud.put(HudLayout.ACCELERATOR, elements);
    }

    private void initBrakeControl() {
        List<HudDrawable> elements = new LinkedList<>();
        Layout layout = new Layout(HudLayout.BRAKE);
        Shape brakeShape = new Shape
                .Builder()
                .withRectangle(layout.sizeX, layout.sizeY)
                .build();
        brakeShape.translate(layout.posX, layout.posY);
        brakeShape.updateVertexBufferWithCurrentPosition();
        elements.add(new HudDrawable(
                Color.WHITE,
                8,
                HudTextures.BRAKE_POINTER,
                brakeShape,
                null));
        hud.put(HudLayout.BRAKE, elements);
    }

    private void initHandBrakeControl() {
        List<HudDrawable> elements = new LinkedList<>();
        Layout layout = new Layout(HudLayout.HAND_BRAKE);
        Shape handBrakeShape = new Shape
                .Builder()
                .withRectangle(layout.sizeX, layout.sizeY)
                .build();
        handBrakeShape.translate(layout.posX, layout.posY);
        handBrakeShape.updateVertexBufferWithCurrentPosition();
        elements.add(new HudDrawable(
                Color.WHITE,
                8,
                HudTextures.HAND_BRAKE_POINTER,
                handBrakeShape,
                null));
        hud.put(HudLayout.HAND_BRAKE, elements);
    }

    /**
     * Returns the live map rather than a copy, so changes made by a caller show up in this panel.
     */
    Map<HudLayout, List<HudDrawable>> content() {
        return hud;
    }

    /**
     * Walks every region's list, so each drawable built by the init methods has its buffers
     * released.
     */
    void releaseBufferObjects() {
        for (Map.Entry<HudLayout, List<HudDrawable>> layoutEntry : hud.entrySet()) {
            for (HudDrawable drawable : layoutEntry.getValue()) {
                drawable.releaseBufferObjects();
            }
        }
    }

    /**
     * Non-static so that it can read the outer panel's width and height.
     */
    private class Layout {

        private float sizeX;
        private float sizeY;
        private float posX;
        private float posY;

        private Layout(HudLayout layout) {
            RectF boundary = layout.boundary();
            // Percent of width times the width, for example (40 - 20) / 100 * 2000 = 400.
            this.sizeX = (boundary.right - boundary.left) / 100 * width;
            this.sizeY = (boundary.top - boundary.bottom) / 100 * height;
            if (layout.hasFixedAspectRatio()) {
                // shrink one side so the element keeps the boundary's aspect ratio
                float aspectRatio = (boundary.top - boundary.bottom) / (boundary.right - boundary.left);
                // Example: a 20 x 20 percent boundary on a 2000 x 1000 screen gives 400 x 200 with
                // a ratio of 1; since 0.5 is not above 1, sizeX becomes 200.
                if (sizeY / sizeX > aspectRatio) {
                    sizeY = sizeX * aspectRatio;
                } else {
                    sizeX = sizeY / aspectRatio;
                }
            }
            // Adds half the size so that the shrunk element sits against the boundary's left and
            // bottom edges instead of its centre.
            this.posX = boundary.left / 100 * width + sizeX / 2;
            this.posY = boundary.bottom / 100 * height + sizeY / 2;
        }

    }

}
