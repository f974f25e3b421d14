/*
 * Implements Recorder by passing each call unchanged to a DBManager created in the constructor,
 * which keeps score records in a local SQLite database. All storage rules live in DBManager; this
 * class adds none of its own.
 */
package com.jalrero.race2d.platform.recorder;

import android.content.Context;

import com.jalrero.race2d.core.player.Record;
import com.jalrero.race2d.core.player.Recorder;

import java.util.List;

public class AndroidRecorder implements Recorder {

    private DBManager dbManager;

    public AndroidRecorder(Context context) {
        dbManager = new DBManager(context);
    }

    @Override
    public Record getScoreLocal(Record record) {
        return dbManager.getScoreLocal(record);
    }

    @Override
    public void setScoreLocal(Record record) {
        dbManager.setScoreLocal(record);
    }

    @Override
    public void markScoreAsPublished(Record record) {
        dbManager.markScoreAsPublished(record);
    }

    @Override
    public List<Record> getAllScoresLocal(String login) {
        return dbManager.getAllScoresLocal(login);
    }

}
