/*
 * Describes one race result. Origin, level, time, mode, brand and model are fixed at construction,
 * while login and score are set later through chaining setters that change and return the same
 * object; betterThan ranks results by score alone.
 */
package com.jalrero.race2d.core.player;

import com.jalrero.race2d.core.game.logic.GameMode;
import com.jalrero.race2d.core.level.Level;
import com.jalrero.race2d.core.session.Session;
import com.jalrero.race2d.core.vehicles.Brand;

public class Record {

    public static final String LOCAL = "local";
    public static final String REMOTE = "remote";

    /**
     * Holds LOCAL or REMOTE.
     */
    private final String origin; //local or remote

    private final Level level;
    private final float time;
    private final GameMode gameMode;
    private final Brand brand;
    private final String model;
    private String login;

    private int score;

    public Record(String origin, Level level, float time, GameMode gameMode, Brand brand, String model) {
        this.origin = origin;
        this.level = level;
        this.time = time;
        this.gameMode = gameMode;
        this.brand = brand;
        this.model = model;
    }

    /**
     * Resolves the level by id through the session content manager; score and login are not
     * copied, so they stay 0 and null until set.
     */
    static Record fromModel(RecordModel recordModel, String origin) {
        return new Record(origin,
                Session.contentManager().getLevelEmptyInstanceFromId(recordModel.getLevel()),
                recordModel.getTime(),
                GameMode.fromName(recordModel.getGameMode()),
                Brand.fromName(recordModel.getBrand()),
                recordModel.getModel()
        );
    }

    /**
     * Changes this record in place rather than returning a copy.
     */
    Record forPlayer(Player player) {
        this.login = player.getLogin();
        return this;
    }

    public Record withLogin(String login) {
        this.login = login;
        return this;
    }

    public Record withScore(int score) {
        this.score = score;
        return this;
    }

    public String getOrigin() {
        return origin;
    }

    public Level getLevel() {
        return level;
    }

    public float getTime() {
        return time;
    }

    public int getScore() {
        return score;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public Brand getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public String getLogin() {
        return login;
    }

    /**
     * Only a strictly higher score wins: equal scores are not better, time is ignored, and a null
     * opponent always loses.
     */
    public boolean betterThan(Record opponent) {
        if (opponent != null) {
            return score > opponent.score;
        }
        return true;
    }
}
