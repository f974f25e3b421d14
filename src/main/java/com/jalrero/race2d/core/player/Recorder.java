/*
 * Local score storage used by Player to look up, store, list by login, and mark records as
 * published.
 */
package com.jalrero.race2d.core.player;

import java.util.List;

public interface Recorder {

    void setScoreLocal(Record record);

    Record getScoreLocal(Record record);

    List<Record> getAllScoresLocal(String login);

    void markScoreAsPublished(Record record);
}
