/*
 * Lifecycle of one race's rules: init, subscribe, start, any number of pause and resume pairs,
 * then finish, which returns the race time, and cleanUp.
 */
package com.jalrero.race2d.core.game.logic;

import com.jalrero.race2d.core.game.Game;

public interface Controller {
    void init(Game game, int startCountdownSeconds);
    void start();
    void pause();
    void resume();
    long finish();
    void cleanUp();
    void subscribe(GameEventListener gameEventListener);
}
