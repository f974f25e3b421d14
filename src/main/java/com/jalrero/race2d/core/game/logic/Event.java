/*
 * Base for everything a controller passes to its GameEventListener: each event reports whether it
 * is instant and whether it has been initialized, and defines how its lifetime advances and ends.
 */
package com.jalrero.race2d.core.game.logic;

public abstract class Event {

    /**
     * Package-private so that subclasses can set it once their render data is built.
     */
    boolean isInitialized;

    private final boolean isInstant;

    Event(boolean isInstant) {
        this.isInstant = isInstant;
    }

    public boolean isInstant() {
        return isInstant;
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Increments internal fire seconds base time
     *
     * @param time in seconds
     */
    public abstract void incrementCurrentTimeSeconds(float time);

    /**
     * @return for how long event should be actual in game loop
     */
    public abstract float getLifeTimeSeconds();

    /**
     * @return flag indicating that this event must be removed from event manager
     */
    public abstract boolean hasExpired();

    public abstract void cleanUp();
}
