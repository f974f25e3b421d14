/*
 * JSON form of a Record for the server: the level travels as its file name, mode and brand as
 * their names. The login is not part of it; the server takes it from the credentials.
 */
package com.jalrero.race2d.core.player;

public class RecordModel {

    private String level;
    private float time;
    private String gameMode;
    private String brand;
    private String model;
    private int score;

    static RecordModel fromRecord(Record record) {
        RecordModel recordModel = new RecordModel();
        recordModel.level = record.getLevel().getFileName();
        recordModel.time = record.getTime();
        recordModel.gameMode = record.getGameMode().getName();
        recordModel.brand = record.getBrand().getName();
        recordModel.model = record.getModel();
        recordModel.score = record.getScore();
        return recordModel;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public float getTime() {
        return time;
    }

    public void setTime(float time) {
        this.time = time;
    }

    public String getGameMode() {
        return gameMode;
    }

    public void setGameMode(String gameMode) {
        this.gameMode = gameMode;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
