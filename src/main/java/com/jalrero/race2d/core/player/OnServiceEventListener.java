/*
 * Callbacks for web service outcomes: record publishing, record retrieval, and whether the user
 * was approved.
 */
package com.jalrero.race2d.core.player;

public interface OnServiceEventListener {

    void onRecordPublish(RecordPublishStatus status);

    void onRecordsRetrieve(ServiceErrorCodes errorCode);

    void onUserApproved();

    void onUserRefused(ServiceErrorCodes errorCode);
}
