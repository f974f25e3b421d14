/*
 * Nine-slot race clock shown as mm:ss:mmm. The controller's timer thread pushes the current time,
 * already reduced by paused time, and updatePanelTime turns its difference from the start time
 * into digits.
 */
package com.jalrero.race2d.core.game.logic;

import com.jalrero.race2d.core.game.content.fonts.FontLayout;

public class TimerPanel extends TextEvent {

    private long startTimeNanoSeconds;
    private long currentTimeNanoSeconds;

    TimerPanel(int color, float posXPercents, float posYPercents, float sizeDip) {
        super(color, posXPercents, posYPercents, sizeDip);
    }

    @Override
    public void initialize(float dpScale, float viewWidth, float viewHeight, FontLayout fontLayout) {
        initialize(dpScale, viewWidth, viewHeight, fontLayout, 9);
        // The colons are set once; only slots 0-1, 3-4 and 6-8 change.
        setCharacter(':', 2);
        setCharacter(':', 5);
        isInitialized = true;
    }

    void setStartTimeNanoSeconds(long startTimeNanoSeconds) {
        this.startTimeNanoSeconds = startTimeNanoSeconds;
    }

    /**
     * Written by the timer thread and by the controller when it pauses or finishes.
     */
    void pushTimeNanoSeconds(long currentTimeNanoSeconds) {
        this.currentTimeNanoSeconds = currentTimeNanoSeconds;
    }

    public void updatePanelTime() {
        // Example: a difference of 83,456 ms gives 1 minute, 23 seconds and 456 ms, shown as
        // 01:23:456; each digit has 48, the code of '0', added.
        long dt = (currentTimeNanoSeconds - startTimeNanoSeconds) / 1000000L;
        long dtSec = dt / 1000L;
        long dtMin = dtSec / 60L;
        int d, c, last;
        d = (int) dtMin / 10;
        c = (int) dtMin - d * 10;
        setCharacter((char) (d + 48), 0);
        setCharacter((char) (c + 48), 1);
        dtSec -= dtMin * 60L;
        d = (int) dtSec / 10;
        c = (int) dtSec - d * 10;
        setCharacter((char) (d + 48), 3);
        setCharacter((char) (c + 48), 4);
        dt -= (dtSec + dtMin * 60L) * 1000L;
        d = (int) dt / 100;
        c = (int) dt - d * 100;
        last = c;
        c = c / 10;
        last = last - c * 10;
        setCharacter((char) (d + 48), 6);
        setCharacter((char) (c + 48), 7);
        setCharacter((char) (last + 48), 8);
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
