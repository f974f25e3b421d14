/*
 * Holds the single process-wide player: credentials, city, a Recorder for local scores and a web
 * service for remote calls. init must supply a recorder before any local score method runs;
 * otherwise those methods throw. Remote operations require non-empty credentials and throw
 * PlayerNotAuthorizedException without them. A requestRemoteRecords call clears any pending batch.
 * A batch delivered through pushRemoteScores is then merged into local storage by
 * synchronizeRecords.
 */
package com.jalrero.race2d.core.player;

import com.jalrero.race2d.core.game.OnFinishListener;

import java.util.List;

public class Player {

    private static Player player;
    private OnFinishListener onFinishListener;

    private Recorder recorder;

    private Credentials credentials;
    private String city;
    private WebService webService = new WebService(this);
    /**
     * Holds a fetched batch still waiting to be merged, or null when none is pending.
     */
    private List<RecordModel> remoteRecords;

    private Player() {
    }

    /**
     * Can be called again; later calls reuse the same instance and replace the recorder and
     * encoder.
     */
    public static void init(Recorder recorder, Base64Encoder base64Encoder) {
        if (player == null) {
            player = new Player();
        }
        player.recorder = recorder;
        player.webService.setBase64Encoder(base64Encoder);
    }

    public static Player instance() {
        if (player == null) {
            player = new Player();
        }
        return player;
    }

    public String getLogin() {
        // Yields an empty string when no credentials are held.
        return credentials == null ? "" : credentials.getLogin();
    }

    public String getCity() {
        return city;
    }

    void setCity(String city) {
        this.city = city;
    }

    public boolean isAuthorized() {
        // Authorized means credentials exist and report themselves non-empty, e.g. after
        // useSavedPlayerData.
        return credentials != null && !credentials.isEmpty();
    }

    void setCredentials(Credentials credentials) {
        this.credentials = credentials;
    }

    public Credentials getCredentials() {
        return credentials;
    }

    public void logout() {
        credentials = null;
        city = null;
        remoteRecords = null;
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    public void saveRecordLocally(Record record) {
        if (recorder == null) {
            throw new RuntimeException("Recorder not set for player.");
        }
        // The record is stamped with the current login before the lookup; it replaces the stored
        // one only with a strictly higher score, and a missing stored record always counts as
        // beaten.
        Record localRecord = recorder.getScoreLocal(record.forPlayer(this));
        if (record.betterThan(localRecord)) {
            recorder.setScoreLocal(record);
        }
        // The listener receives the new record and the previous local best, which may be null, and
        // is then dropped so it fires once per registration.
        if (onFinishListener != null) {
            onFinishListener.finish(record, localRecord);
            onFinishListener = null;
        }
    }

    public List<Record> getLocalScores() {
        if (recorder == null) {
            throw new RuntimeException("Recorder not set for player.");
        }
        return recorder.getAllScoresLocal(getLogin());
    }

    public void publishScore(Record record, OnServiceEventListener onServiceEventListener) {
        if (!isAuthorized()) {
            throw new PlayerNotAuthorizedException();
        }
        if (recorder == null) {
            throw new RuntimeException("Recorder not set for player.");
        }
        webService.publishRecord(credentials, record, onServiceEventListener);
    }

    void markScoreAsPublished(Record record) {
        recorder.markScoreAsPublished(record);
    }

    public void requestRemoteRecords(OnServiceEventListener onServiceEventListener) {
        if (!isAuthorized()) {
            throw new PlayerNotAuthorizedException();
        }
        // Dropping any old batch makes synchronizeRecords return false until fresh records arrive.
        remoteRecords = null;
        webService.requestAllRecords(credentials, onServiceEventListener);
    }

    public void auth(String login, String password, OnServiceEventListener onServiceEventListener) {
        webService.auth(login, password, onServiceEventListener);
    }

    public void useSavedPlayerData(String login, String password, String city) {
        credentials = new Credentials(login, password);
        this.city = city;
    }

    public void unSubscribeServiceEvents() {
        webService.removeOnServiceEventListener();
    }

    void pushRemoteScores(List<RecordModel> models) {
        remoteRecords = models;
    }

    /**
     * Returns true after merging a pending batch, false when none is pending; each record goes
     * through saveRecordLocally, so only improvements are stored and a registered finish listener
     * fires on the first one.
     */
    public boolean synchronizeRecords() {
        if (!isAuthorized()) {
            throw new PlayerNotAuthorizedException();
        }
        if (remoteRecords != null) {
            for (RecordModel recordModel : remoteRecords) {
                Record record = Record.fromModel(recordModel, Record.REMOTE)
                        .withScore(recordModel.getScore())
                        .withLogin(getLogin());
                saveRecordLocally(record);
            }
            remoteRecords = null;
            return true;
        }
        return false;
    }
}
