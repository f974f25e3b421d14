/*
 * Receives each event a Controller emits, one call per event.
 */
package com.jalrero.race2d.core.game.logic;

public interface GameEventListener {
    void process(Event event);
}
