/*
 * A fixed five-letter HUD label reading DRIFT, built through TextEvent and kept on screen for the
 * whole race, since it never expires and ignores its clock.
 */
package com.jalrero.race2d.core.game.logic;

import com.jalrero.race2d.core.game.content.fonts.FontLayout;

public class DriftEvent extends TextEvent {

    private static final String DRIFT = "DRIFT";

    DriftEvent(int color, float posXPercents, float posYPercents, float sizeDip) {
        super(color, posXPercents, posYPercents, sizeDip);
    }

    @Override
    public void initialize(float dpScale, float viewWidth, float viewHeight, FontLayout fontLayout) {
        // The base initialize must run first, because it builds the vertex buffer and loads the
        // glyph map that setCharacter writes into.
        initialize(dpScale, viewWidth, viewHeight, fontLayout, DRIFT.length());
        setupText();
        isInitialized = true;
    }

    private void setupText() {
        for (int i = 0; i < DRIFT.length(); i++)
            setCharacter(DRIFT.charAt(i), i);
    }

    @Override
    public void incrementCurrentTimeSeconds(float value) {

    }

    @Override
    public float getLifeTimeSeconds() {
        return Float.MAX_VALUE;
    }

    @Override
    public boolean hasExpired() {
        return false;
    }
}
