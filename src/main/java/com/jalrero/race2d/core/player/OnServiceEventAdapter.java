/*
 * Empty implementation of every service callback, so a listener can extend it and override only
 * the events it needs.
 */
package com.jalrero.race2d.core.player;

public class OnServiceEventAdapter implements OnServiceEventListener {

    @Override
    public void onUserApproved() {
    }

    @Override
    public void onUserRefused(ServiceErrorCodes errorCode) {
    }

    @Override
    public void onRecordPublish(RecordPublishStatus status) {
    }

    @Override
    public void onRecordsRetrieve(ServiceErrorCodes errorCode) {
    }
}
