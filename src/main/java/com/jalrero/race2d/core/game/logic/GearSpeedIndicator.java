/*
 * One-character HUD slot showing the current gear; it changes only when updateGearSpeed is called,
 * and it never expires.
 */
package com.jalrero.race2d.core.game.logic;

import com.jalrero.race2d.core.game.content.fonts.FontLayout;

public class GearSpeedIndicator extends TextEvent {

    GearSpeedIndicator(int color, float posXPercents, float posYPercents, float sizeDip) {
        super(color, posXPercents, posYPercents, sizeDip);
    }

    @Override
    public void initialize(float dpScale, float viewWidth, float viewHeight, FontLayout fontLayout) {
        initialize(dpScale, viewWidth, viewHeight, fontLayout, 1);
        isInitialized = true;
    }

    public void updateGearSpeed(int value) {
        // Maps -1 to R and 0 to N; any other value has 48, the code of '0', added, so 3 becomes
        // '3'.
        char c = (value == -1) ? 'R' : ((value == 0) ? 'N' : (char) (value + 48));
        setCharacter(c, 0);
    }

    @Override
    public void incrementCurrentTimeSeconds(float time) {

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
