/*
 * Eight-slot HUD text: slots 0 to 2 hold the speed and slots 4 to 7 spell km/h, which is set once
 * at initialization; slot 3 is never written.
 */
package com.jalrero.race2d.core.game.logic;

import com.jalrero.race2d.core.game.content.fonts.FontLayout;

public class Speedometer extends TextEvent {

    Speedometer(int color, float posXPercents, float posYPercents, float sizeDip) {
        super(color, posXPercents, posYPercents, sizeDip);
    }

    @Override
    public void initialize(float dpScale, float viewWidth, float viewHeight, FontLayout fontLayout) {
        initialize(dpScale, viewWidth, viewHeight, fontLayout, 8);
        setupDimensionText();
        isInitialized = true;
    }

    private void setupDimensionText() {
        String dim = "km/h";
        int firstCharPos = 4;
        for (int i = 0; i < dim.length(); i++)
            setCharacter(dim.charAt(i), firstCharPos + i);
    }

    /**
     * Needs initialize first, since setCharacter writes into the vertex buffer built there.
     */
    public void updateVelocity(int velocity) {
        char c0, c1, c2;
        int hundreds, tens, digits;
        // Splits the value into decimal digits and blanks leading zeros: 105 gives '1','0','5', 42
        // gives ' ','4','2', and 0 gives ' ',' ','0'. The tens slot shows '0' whenever hundreds is
        // set.
        hundreds = velocity / 100;
        velocity -= hundreds * 100;
        tens = velocity / 10;
        velocity -= tens * 10;
        digits = velocity;
        c1 = (tens != 0 || hundreds != 0) ? (char) (tens + 48) : ' ';
        c2 = (char) (digits + 48);
        c0 = (hundreds != 0) ? (char) (hundreds + 48) : ' ';
        setCharacter(c0, 0);
        setCharacter(c1, 1);
        setCharacter(c2, 2);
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
